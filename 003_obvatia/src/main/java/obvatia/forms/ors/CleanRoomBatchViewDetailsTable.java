/*
 * Read-only table of the detail rows of the cleanroom batch held by the parent
 * JCleanRoomBatchContent, loaded once in the constructor. getCollection finds the batch through
 * the parent presentation object and ignores its conditions argument. With no such parent or no
 * batch, it returns null rather than querying. No entry dialog is built, and deleteRecord does
 * nothing.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.models.ors.CleanRoomBatchViewDetailsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CleanRoomBatchViewDetailsTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
	
	public CleanRoomBatchViewDetailsTable(JCleanRoomBatchContent parent) {
		super(false, 96);
		setTitle(res.getString("titleDetails"));
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CleanRoomBatchViewDetailsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Eight columns in model order: the first four 150 wide, the last four 75.
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		Collection result = null;
		
		JABSPresentationObjectGeneric<?> presentation = this.getParentPresentationObjectGeneric();
			
		// instanceof also rejects a null parent, leaving result null.
		if(presentation instanceof JCleanRoomBatchContent) {
			DTOCleanroomBatch cleanroomBatchDto = ((JCleanRoomBatchContent)presentation).getObject();
			if(cleanroomBatchDto != null) {
				// Same batch lookup as the content and summary tables, but the rows come from
				// getCleanroomBatchViewDetails.
				result = ProxyAppServer.getInstance().getOrsMgr().getCleanroomBatchViewDetails(cleanroomBatchDto.getID(), -1L);
			}
		}
		
		return result;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		//Mettre une methode de suppression		
	}
}
