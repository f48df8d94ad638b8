/*
 * Table panel listing the scanned content rows of one customer within a cleanroom batch. Rows come
 * from getCollection, which reads the CleanroomBatchCustomer held by the parent presentation
 * object and asks the ORS manager for batch details by batch ID and customer ID. After every
 * populate the modify button is enabled only if some row has a customer container. Deleting sends
 * all selected rows to the server in one call, and actionsAfterDelete then has the parent refresh
 * pieces and weight, so the parent must be a JCleanRoomBatchContentFromCleanroomBatch.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.models.ors.CleanroomBatchScannedTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CleanroomBatchScannedTable extends JABSTablePanel implements ListSelectionListener
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");

	public CleanroomBatchScannedTable() {
		super(false, 102);
		setTitle(res.getString("titleScanned"));
		// Multiple-interval selection lets deleteRecord gather several rows at once, matching
		// isAllowedDeleteMultipleRows.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		populate();
	}
	
	@Override
	public void populate(SelectionCriteria sc) 
	{
		super.populate(sc);
		enableBtnModify();
	}
	
	private void enableBtnModify()
	{
		List<DTOCleanroomBatchDetails> list = tableModel.getDataArray();
		
		if(list == null || list.isEmpty())
		{
			// An empty or missing list disables the button.
			btnModify.setEnabled(false);
			return;
		}
		
		// Counts rows whose container is neither null nor empty; for containers "A", "" and null
		// the count is 1, so the button is enabled.
		long rowsWithContainers = list.stream().filter(cbc -> cbc.getCustomerContainer() != null && !cbc.getCustomerContainer().isEmpty()).count();
		
		btnModify.setEnabled(rowsWithContainers > 0);
	}
	
	protected void createActionsAndButtons()
	{
		super.createActionsAndButtons();
		
		// If the superclass constructor calls this override, field initializers have not run yet
		// and res is still null, so the bundle is loaded here.
		if (res == null) {
			res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
		}
		
		btnModify.setText(res.getString("btnModifyContainer"));
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new CleanroomBatchScannedContentDialog(getAccessLevel(),tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new CleanroomBatchScannedTableModel();
	}

	// Eight columns mapped to model indexes 0 to 7: the first four 150 pixels wide, the last four
	// 75.
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm=new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		return tcm	;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// Stays null when the parent is another type or holds no customer object.
		Collection result = null;
		
		JABSPresentationObjectGeneric presentation = getParentPresentationObjectGeneric();
		
		if (presentation instanceof JCleanRoomBatchContentFromCleanroomBatch)
		{
			CleanroomBatchCustomer item = ((JCleanRoomBatchContentFromCleanroomBatch) presentation).getObject();
			
			if (item != null)
			{
				result = ProxyAppServer.getInstance().getOrsMgr().getCleanroomBatchViewDetails(item.getCleanroomBatch().getID(), item.getID());
			}
		}
		
		return result;
	}
	
	@Override
	public void deleteRecord(long id) throws Exception
	{
		// The id argument is not used; the rows to delete come from the current table selection,
		// and an empty selection does nothing.
		if (table.getSelectedRows() == null || table.getSelectedRows().length == 0) {
			return;
		}
		
		int selected[] = table.getSelectedRows();
		
		List<DTOCleanroomBatchDetails> rowsToDelete = new ArrayList<DTOCleanroomBatchDetails>(selected.length);
		
		for (int i = 0; i < selected.length; i++)
		{
			// Each selected view index is converted to a model index before the DTO is read from
			// the model.
			DTOCleanroomBatchDetails selRow = (DTOCleanroomBatchDetails) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			rowsToDelete.add(selRow);
		}
		
		ProxyAppServer.getInstance().getOrsMgr().deleteCleanroomBatchContent(rowsToDelete);
	}

	public void valueChanged(ListSelectionEvent evt) {
	}
	
	@Override
	public boolean isAllowedDeleteMultipleRows()
	{
		return true;
	}
	
	@Override
	protected void actionsAfterDelete() 
	{
		((JCleanRoomBatchContentFromCleanroomBatch) getParentPresentationObjectGeneric()).refreshPiecesAndWeight();
	}
}
