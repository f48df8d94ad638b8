/*
 * Read-only summary table for the cleanroom batch held by the parent JCleanRoomBatchContent,
 * filled in the constructor. Its data path matches the details table: the batch is read from the
 * parent presentation object, and the conditions argument is ignored. Null is returned when there
 * is no such parent or no batch. Deleting is a no-op and no entry dialog is built.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.models.ors.CleanRoomBatchViewSummaryTableModel;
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

public class CleanRoomBatchViewSummaryTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
	
	public CleanRoomBatchViewSummaryTable(JCleanRoomBatchContent parent) {
		super(false, 96);
		setTitle(res.getString("tabSummary"));
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CleanRoomBatchViewSummaryTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Nineteen columns with model indexes 0 to 18. The first four are 150 wide and the other
		// fifteen 75, so the preferred widths add up to 600 + 1125 = 1725.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 75));
		tcm.addColumn(new TableColumn(9, 75));
		tcm.addColumn(new TableColumn(10, 75));
		tcm.addColumn(new TableColumn(11, 75));
		tcm.addColumn(new TableColumn(12, 75));
		tcm.addColumn(new TableColumn(13, 75));
		tcm.addColumn(new TableColumn(14, 75));
		tcm.addColumn(new TableColumn(15, 75));
		tcm.addColumn(new TableColumn(16, 75));
		tcm.addColumn(new TableColumn(17, 75));
		tcm.addColumn(new TableColumn(18, 75));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		Collection result = null;
		
		JABSPresentationObjectGeneric<?> presentation = this.getParentPresentationObjectGeneric();
			
		// A parent of another type, or none at all, leaves result null.
		if(presentation instanceof JCleanRoomBatchContent) {
			DTOCleanroomBatch cleanroomBatchDto = ((JCleanRoomBatchContent)presentation).getObject();
			if(cleanroomBatchDto != null) {
				// The batch id alone selects the summary rows; no filter from the panel reaches
				// the server.
				result = ProxyAppServer.getInstance().getOrsMgr().getCleanroomBatchViewSummary(cleanroomBatchDto.getID());
			}
		}
		
		return result;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		//Mettre une methode de suppression		
	}
}
