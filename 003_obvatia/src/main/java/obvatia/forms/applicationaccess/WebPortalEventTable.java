/*
 * Read-only panel that shows web portal events under a title and prints a header describing the
 * parent event's session. Its own loading is disabled: getCollection returns null and populate
 * with criteria does nothing, so neither puts rows in the table. Records cannot be deleted or
 * edited.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.models.applicationaccess.WebPortalEventTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WebPortalEventTable 
extends JABSTablePanel{

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveWebSessionsTable_Res");
	
	public WebPortalEventTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		table.updateSortCriterias(0, false);
		this.setParentPresentationObject(parentDataEntryForm);
		this.setTitle(res.getString("titleEvents_Text"));
		
		
	}
	
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;		
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {		
		return null;
	}
	@Override
	protected IABSTableModel initTableModel() {
		return new WebPortalEventTableModel();
	}
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();		
		tcm.addColumn(new TableColumn(0, 116));
		tcm.addColumn(new TableColumn(1, 140));
		tcm.addColumn(new TableColumn(2, 128));
		tcm.addColumn(new TableColumn(3, 147));		
		return tcm;
	}
	@Override
	public void populate(SelectionCriteria sc) {
	}
	@Override
	public void deleteRecord(long id) {
		//could not be deleted
		
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header  = new ArrayList();		
		// The parent object must be a WebPortalEvent or null. A row gets a null value when the
		// event is missing, or, for login time and name, when its web user is missing. For
		// example, an event with no web user still prints its session number.
		WebPortalEvent wpe = (WebPortalEvent)this.getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblLoginTimestamp_Text"),
				wpe != null && wpe.getWebUser() != null ? 
						wpe.getWebUser().getLastinLogTimestamp() : null));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblSessionNumber_Text"), 
				wpe != null ? Long.valueOf(wpe.getSessionNumber()) : null));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblWebUser_Text"), 
				wpe != null && wpe.getWebUser() != null ? wpe.getWebUser().getLoginName() : null));
		return header;	
	}	
		

}
