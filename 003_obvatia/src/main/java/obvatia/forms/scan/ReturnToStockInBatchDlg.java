/*
 * Shows a dialog that returns a batch of unique items to stock, where the user picks an overflow
 * location in the chosen stockroom, a reason and a default return action. actionOk fills in that
 * location and action for every item that lacks them, then splits the batch. Items with return
 * action 3 go to a WOWizardReturnToStockInBatchDlg wizard, and the rest go to the server in one
 * batch call. initializeMainPanel must build the panel and locations table before setDtoUIList or
 * setStockroomID is called, because both setters use them.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("serial")
public class ReturnToStockInBatchDlg extends ABSSelectionDialog {

	private transient ABSResourceBundle res;
	OverflowStockRoomLocations locationsTable;
	private long stockroomID;
	/**
	 * Items in the batch; actionOk fills in a missing standard location and return action on these
	 * same objects before passing them on.
	 */
	private List<DTOUniqueItemReturnToStock> dtoUIList;
	private WOWizardReturnToStockInBatchDlg wowForm;
	private Frame parentFrame;
	/**
	 * Set by actionProcessUIList and read right after it in actionOk, so it only reflects the
	 * latest server call.
	 */
	private boolean processFailed;

	JABSTablePanel parentTable;

	/**
	 * Shows the free-of-charge reason combo only when at least one item is a free extra garment
	 * and the system settings allow it.
	 */
	public void setDtoUIList(List<DTOUniqueItemReturnToStock> dtoUIList) {
		this.dtoUIList = dtoUIList;
		((ReturnToStockInBatchPanel) mainPanel)
				.setCmbReasonFreeChargeVisible(isCmbReasonFreeChargeVisible());
	}

	/**
	 * Reloads the locations table for the new stockroom, so a row chosen earlier no longer
	 * applies.
	 */
	public void setStockroomID(long stockroomID) {
		this.stockroomID = stockroomID;
		locationsTable.setStockroomID(stockroomID);
		locationsTable.populate();
	}

	public ReturnToStockInBatchDlg() {

	}

	public ReturnToStockInBatchDlg(Frame parent, boolean immediatelyShow,
			boolean preloadDataOnInit, String presentationName,
			JABSTablePanel parentTable) {
		super(parent, immediatelyShow, preloadDataOnInit, presentationName);

		parentFrame = parent;
		this.parentTable = parentTable;
	}

	/**
	 * Only runs once a location row and a reason are selected, because enableProcessButton keeps
	 * OK disabled otherwise. Returning false keeps the dialog open.
	 */
	@Override
	public boolean actionOk() {
		int defaultAction = ((ReturnToStockInBatchPanel) mainPanel)
				.getBtnAction().getSelectedValue();

		StockRoomLocation selectedStockRoomLocation = (StockRoomLocation) locationsTable
				.getSelectedObject();
		// The row comes from the locations table, so its stockroom is set from the current
		// stockroomID before it is stored on the items.
		selectedStockRoomLocation.setStockRoom(new StockRoom(stockroomID));

		// set default standard location and return action if not set previously
		for (DTOUniqueItemReturnToStock dtoUI : dtoUIList) {
			if (dtoUI.getStandardLocation() == null) {
				dtoUI.setStandardLocation(selectedStockRoomLocation);
			}
			// Any action below 1 counts as unset. Example: actions {0, 3, 2} with default 1 become
			// {1, 3, 2}, so one item goes to the wizard and two go to the server.
			if (dtoUI.getReturnAction() < 1) {
				dtoUI.setReturnAction(defaultAction);
			}
		}

		// The wizard is opened before the server call, so its items are handed over even if the
		// later batch call fails.
		ArrayList<DTOUniqueItemReturnToStock> dtoUIListForWO = dtoUIList
				.stream().filter(dto -> dto.getReturnAction() == 3)
				.collect(Collectors.toCollection(ArrayList::new));
		if (!dtoUIListForWO.isEmpty()) {
			actionOpenWOWizard(dtoUIListForWO);
		}

		List<DTOUniqueItemReturnToStock> dtoUIListNotForWO = dtoUIList.stream()
				.filter(dto -> dto.getReturnAction() != 3)
				.collect(Collectors.toCollection(ArrayList::new));
		if (!dtoUIListNotForWO.isEmpty()) {
			actionProcessUIList(dtoUIListNotForWO);
			// Once the wizard has run, staying open would offer its items a second time.
			if (processFailed && dtoUIListForWO.isEmpty()) {
				return false;
			}
		}

		// When a wizard was opened, its own OK clears the parent table, so it is not cleared here.
		if (dtoUIListForWO.isEmpty()) {
			clearParentTable();
		}

		return true;
	}

	public void clearParentTable() {
		parentTable.getTableModel().removeAllRows();
	}

	private void actionProcessUIList(
			List<DTOUniqueItemReturnToStock> dtoUIListNotForWO) {
		processFailed = false;
		try {
			ProxyAppServer.getInstance().getScanMgr()
					.returnToStockUniqueItemInBatch(dtoUIListNotForWO);
		} catch (ServerArchipelException e) {
			// A server failure is reported, and actionOk then keeps the dialog and parent table.
			processFailed = true;
			ExceptionHandler.handle(e);
		}
	}

	private void actionOpenWOWizard(
			ArrayList<DTOUniqueItemReturnToStock> dtoUIListForWO) {
		// The subclass clears this dialog's parent table only when the wizard's own OK succeeds.
		wowForm = new WOWizardReturnToStockInBatchDlg(parentFrame) {
			@Override
			public boolean actionOk() {
				boolean actionOk = super.actionOk();
				if (actionOk) {
					ReturnToStockInBatchDlg.this.clearParentTable();
				}
				return actionOk;
			}
		};
		// Stays null when the panel has no free-of-charge combo, and the wizard receives it that
		// way.
		ReasonCode freeOfChargeReasonCode = null;
		if (((ReturnToStockInBatchPanel) mainPanel).getCmbReasonFreeChrg() != null) {
			freeOfChargeReasonCode = (ReasonCode) ((ReturnToStockInBatchPanel) mainPanel)
					.getCmbReasonFreeChrg().getSelectedItem();
		}
		wowForm.setForRag(false);

		wowForm.show(dtoUIListForWO, (ReasonCode) ((ReturnToStockInBatchPanel) mainPanel)
				.getCmbReason().getSelectedItem(), freeOfChargeReasonCode);
	}

	@Override
	public void actionCancel() {
		if (mainPanel != null) {
			((ReturnToStockInBatchPanel) mainPanel).clearComponents();
		}
		// The locations table is torn down before the superclass cancel runs.
		locationsTable.actionDestroy();
		super.actionCancel();
	}

	@Override
	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle.getBundle("ReturnToStock_Res");
		mainPanel = new ReturnToStockInBatchPanel(1);
		((ReturnToStockInBatchPanel) mainPanel).init();

		int currentLine = ((ReturnToStockInBatchPanel) mainPanel)
				.getCurrentLine();

		locationsTable = new OverflowStockRoomLocations(this);
		locationsTable.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);
		mainPanel.addFilledComponent(locationsTable, ++currentLine, 1, 11, 1,
				2);

		btnOk.setText(res.getString("btnProcess"));
		btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/Process.gif"));
		btnOk.setEnabled(false);

		addActionListeners();
	}

	private boolean isCmbReasonFreeChargeVisible() {
		// True as soon as one item in dtoUIList is a free extra garment. An empty list gives
		// false.
		return dtoUIList.stream().filter(ui -> isFreeExtraGarment(ui))
				.count() > 0;
	}

	private boolean isFreeExtraGarment(DTOUniqueItemReturnToStock ui) {
		// Only UniqueItemNonPool items can be free extra garments, and every other item type
		// counts as false.
		if (ui.getUniqueItem() instanceof UniqueItemNonPool) {
			UniqueItemNonPool uiNP = (UniqueItemNonPool) ui.getUniqueItem();
			return uiNP.isFreeExtraGarment();
		} else {
			return false;
		}
	}

	/**
	 * Both listeners re-check the same two conditions, so selecting a row or a reason in either
	 * order gives the same button state.
	 */
	public void addActionListeners() {
		// On select of a location in table enable the Process button
		locationsTable.getTable().getSelectionModel()
				.addListSelectionListener(e -> enableProcessButton());

		// on select of Reason not emtpy enable the Process button
		((ReturnToStockInBatchPanel) mainPanel).getCmbReason().addActionListener(e -> enableProcessButton());
	}

	/**
	 * Enables the Process button if a location is selected and
	 * Reason is not empty Otherwise disables the Process button
	 */
	private void enableProcessButton() {
		// Needs both a selected location row and a non-null reason.
		boolean enable = locationsTable.getTable().getSelectedRowCount() > 0
				&& ((ReturnToStockInBatchPanel) mainPanel).getCmbReason()
						.getSelectedItem() != null;
		btnOk.setEnabled(enable);
	};
}
