/*
 * A table that lists the soil count lines of the bag tag held by its parent presentation object,
 * loaded from the billing manager by the bag tag's id. It is view-only: deleteRecord does nothing
 * and createDataEntryDialog returns null. For printing, the header adds the bag tag's primary id.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.models.delivery.SoilCountLinesTableModel;
import obvatia.proxy.ProxyAppServer;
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

public class SoilCountLinesTable extends JABSTablePanel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");
	
	public SoilCountLinesTable(JABSPresentationObject parentPresentationObject) {
		super(false, 112, true, true, true, false);

		setParentPresentationObject(parentPresentationObject);
		setTitle(res.getString("tabSoilCounts"));
	}

	public void populate(){
		// This only delegates to the inherited populate, which calls getCollection.
		super.populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// With no parent, or a parent that holds no object yet, the method returns null instead of
		// querying the server.
		if (getParentPresentationObject() == null) {
			return null;
		}
		// The parent's current object is taken to be the bag tag, and its id selects the lines.
		PersistentObject bagTag = getParentPresentationObject().getObject();
	  
		if (bagTag == null) {
			return null;
		}

		return ProxyAppServer.getInstance().getBillingMgr().getSoilCountsLinesForBagTag(bagTag.getID());
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
	}	
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null; 
	}	
	
	@Override
	protected IABSTableModel initTableModel() {
		return new SoilCountLinesTableModel();
	}

	/**
	 * This requires the parent object to be a non-null DTOBagTag, because it is cast and read
	 * directly.
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		
		// the parent object is the bag tag of the status control's row
		DTOBagTag bt = (DTOBagTag)getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("titleBagTagPrimaryId"), bt.getPrimaryID()));
		
		return header;
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Only model indices 0, 1, 2, 4, 6, 7 and 8 become columns; model columns 3 and 5 are not
		// displayed.
		tcm.addColumn(new javax.swing.table.TableColumn(0, 75));
		tcm.addColumn(new javax.swing.table.TableColumn(1, 180));
		tcm.addColumn(new javax.swing.table.TableColumn(2, 75));
		tcm.addColumn(new javax.swing.table.TableColumn(4, 75));
		tcm.addColumn(new javax.swing.table.TableColumn(6, 75));
		tcm.addColumn(new javax.swing.table.TableColumn(7, 75));
		tcm.addColumn(new javax.swing.table.TableColumn(8, 75));

		return tcm;
	}
	
}
