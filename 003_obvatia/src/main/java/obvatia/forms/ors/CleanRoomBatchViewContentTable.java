/*
 * Shows the content rows of the cleanroom batch held by the parent JCleanRoomBatchContent and
 * offers one action: changing the sterilization date. The batch is always looked up through the
 * parent presentation object, never kept here. populate reloads the rows and then sets the toolbar
 * button from isModifySterilizationDatePossible. Clicking the button opens a
 * CleanroomBatchModifySterilizationDateDialog. As an ABSProcessListener, the panel reloads itself
 * and its parent when a process finishes. Only the latest dialog is kept, and it is disposed when
 * the panel is destroyed.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.ors.CleanRoomBatchViewContentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CleanRoomBatchViewContentTable extends JABSTablePanel implements ABSProcessListener{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
	
	/**
	 * Assigned only in getButtonsToolBarSpecial, so that method must have run before populate,
	 * which sets the button's enabled state.
	 */
	private JABSButton btnModifySterilizationDate;
	
	private CleanroomBatchModifySterilizationDateDialog modifySterilizationDateDialog;

	public CleanRoomBatchViewContentTable(JCleanRoomBatchContent parent) {
		super(false, 96);
		setTitle(res.getString("tabContent"));
		populate();
	}	

	@Override
	protected ArrayList<JABSButton> getButtonsToolBarSpecial() {	
		// Reloaded here because, if this runs from the superclass constructor, the field
		// initializer for res has not run yet.
		res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
		
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
		
		this.btnModifySterilizationDate = new JABSButton(true);
		this.btnModifySterilizationDate.setText(this.res.getString("btnModifySterilizationDate"));
		this.btnModifySterilizationDate.setEnabled(false);
		this.btnModifySterilizationDate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/dashboard.gif"));
		this.btnModifySterilizationDate.addActionListener(ev -> modifySterilizationDateAction());
		listToolBar.add(this.btnModifySterilizationDate);
		
		return listToolBar;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CleanRoomBatchViewContentTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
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
		return tcm;
	}

	@Override
	public Collection<DTOCleanroomBatchDetails> getCollection(SelectionCriteria conditions) throws Exception {
		Collection<DTOCleanroomBatchDetails> result = null;
		
		// Without a parent batch this returns null instead of querying. The conditions argument is
		// unused, so the rows depend only on the batch id.
		DTOCleanroomBatch cleanroomBatchDto = this.getParentDtoCleanroomBatch();
		if(cleanroomBatchDto != null) {
			result = ProxyAppServer.getInstance().getOrsMgr().getCleanroomBatchViewContents(cleanroomBatchDto.getID(), false);
		}
		
		return result;
	}
	
	@Override
	public void populate(SelectionCriteria sc) {
		super.populate(sc);
		
		// Example: three rows plus a batch that passes the status and item checks enable the
		// button. An empty table disables it without a server call, because && stops before
		// isModifySterilizationDatePossible.
		this.btnModifySterilizationDate.setEnabled(this.tableModel.getRowCount() >= 1 && this.isModifySterilizationDatePossible());
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		//Mettre une methode de suppression		
	}
	
	private void modifySterilizationDateAction() {
		DTOCleanroomBatch dtoCleanroomBatch = this.getParentDtoCleanroomBatch();
		
		// Disposing the previous dialog leaves at most one held by this panel. A missing batch is
		// passed as id -1.
		if(this.modifySterilizationDateDialog != null) {
			this.modifySterilizationDateDialog.dispose();
		}
		
		this.modifySterilizationDateDialog = 
				new CleanroomBatchModifySterilizationDateDialog(this.getParentFrame(), this, (dtoCleanroomBatch != null ? dtoCleanroomBatch.getID() : -1L));
	}
	
	private boolean isModifySterilizationDatePossible() {
		// Starts false, so any failed check below leaves the button disabled. Example: status 3
		// returns false with no server call. Status 5 returns true only if the server reports
		// items with a sterilization date, and false if that call fails.
		boolean isModifyDateAndBatchStatusOk = false;
		
		DTOCleanroomBatch dtoCleanroomBatch = this.getParentDtoCleanroomBatch();
		
		// batches in status 2, 3 or 10 cannot have their sterilization date modified
		if(dtoCleanroomBatch != null
				&& dtoCleanroomBatch.getBatchStatus() != 2
				&& dtoCleanroomBatch.getBatchStatus() != 3
				&& dtoCleanroomBatch.getBatchStatus() != 10) {
			boolean existItemsInBatchWithSterilizationDate = false;
			
			try {
				existItemsInBatchWithSterilizationDate = ProxyAppServer.getInstance().getOrsMgr().existItemsInBatchWithSterilizationDate(dtoCleanroomBatch.getID());
			} catch(ServerArchipelException e) {
				ExceptionHandler.handle(e, e.getMessage());
			}
			
			if(existItemsInBatchWithSterilizationDate == true) {
				isModifyDateAndBatchStatusOk = true;
			}
		}
		
		return isModifyDateAndBatchStatusOk;
	}
	
	private DTOCleanroomBatch getParentDtoCleanroomBatch() {
		DTOCleanroomBatch dtoCleanroomBatch = null;
		
		JABSPresentationObjectGeneric<?> presentation = this.getParentPresentationObjectGeneric();
			
		// A parent of any other type, or a null parent, yields null.
		if(presentation instanceof JCleanRoomBatchContent) {
			dtoCleanroomBatch = ((JCleanRoomBatchContent)presentation).getObject();
		}
		
		return dtoCleanroomBatch;
	}

	@Override
	public void processStarted() {
		//do nothing
	}

	@Override
	public void processFinished() {
		try {
			// Reloads with the criteria stored in currentSelectionCriteria, which keeps the same
			// filter and recomputes the button state. Then the parent refreshes its minimum
			// sterilization date.
			SelectionCriteria sc = super.currentSelectionCriteria;
			this.populate(sc);
			this.refreshParentCleanroomBatchStatusControlTable();			
		} catch(Exception e) {
			ExceptionHandler.handle(e, e.getMessage());
		}
	}
	
	private void refreshParentCleanroomBatchStatusControlTable() {
		JABSPresentationObjectGeneric<?> parentPresObj = this.getParentPresentationObjectGeneric();
		if(parentPresObj instanceof JCleanRoomBatchContent) {
			((JCleanRoomBatchContent)parentPresObj).refreshForModifiedMinSterilizationDate();
		}
	}
	
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// The open date dialog is disposed first so it does not outlive this panel.
		if(this.modifySterilizationDateDialog != null) {
			this.modifySterilizationDateDialog.dispose();
		}
		
		return super.actionDestroy(poolJPO);
	}
}
