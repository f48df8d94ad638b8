/*
 * Runs a dialog that turns a batch of return-to-stock items into replacement work orders, or into
 * rag records when isForRag is set. show() picks the reason code, resolves a processing stockroom
 * for each item and fills the table before opening the modal dialog. actionOk() checks the reason
 * code and that every row has a processing stockroom. It then starts
 * GenerateMultipleWorkOrdersThread with the chosen options and blocks on a modal progress dialog
 * while the app server generates the orders. The static settings object is shared by every
 * instance and supplies the stockroom defaults and the user's rights.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.garment.GenerateWorkOrderForm;
import obvatia.forms.garment.OrderPriorityComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JModalGenerationProgress;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

/**
 * isForRag and ragReason are read by actionOk, so setForRag and setRagReason must be called before
 * the user confirms.
 */
public class WOWizardReturnToStockInBatchDlg extends ABSSelectionDialog {

	private transient ABSResourceBundle res;

	private JLabel lblReasonCode;
	private ReasonCodeComboBox cmbReasonCode;
	private JLabel lblFreeReasonCode;
	private ReasonCodeComboBox cmbFreeReasonCode;
	private JLabel lblPriority;
	private OrderPriorityComboBox cmbOrderPriority;
	private JLabel lblStockroom;
	private ABSRBBtnGroup btnGroupStockroom;
	private JLabel lblWorkOrder;
	private JABSCheckBox cbPrintWO;
	private WorkOrderWizardTable table;

	/**
	 * Static, so every dialog instance reads the same ReturnToStockSettings singleton.
	 */
	private static ReturnToStockSettings settings = ReturnToStockSettings
			.getInstance();

	// flag to see if we're generating WOs or RAGs in batch
	private boolean isForRag;
	// ragReason is only used when creating rag in batch (when isForRag = true)
	private RagReason ragReason;

	/**
	 * The title uses res, which is only assigned in initializeMainPanel, so this relies on that
	 * method having run by this point.
	 */
	public WOWizardReturnToStockInBatchDlg(Frame f) {
		super(f, false);
		setTitle(res.getString("titleWow"));
		setSize(1024, 600);
		centerDialog();
	}

	/**
	 * Returns false and keeps the dialog open when a check fails. On success the worker thread
	 * starts first and then the modal progress dialog is shown, so generation runs while this call
	 * blocks.
	 */
	@Override
	public boolean actionOk() {
		if (!isCmbReasonCodeFilled()) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgErrorReasonCodeEmpty"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			cmbReasonCode.requestFocus();
			return false;
		}

		// we need to check if a processingstockroom is selected
		List<DTOUniqueItemReturnToStock> ls = table.getRowList().stream().filter(dto -> dto.getUniqueItem().getReplacementWorkOrder() == null || dto.getUniqueItem().getReplacementWorkOrder().getProcessingStockRoom()== null).collect(Collectors.toCollection(ArrayList::new));

		// Any row whose unique item has no replacement work order, or whose replacement has no
		// processing stockroom, blocks the whole batch. Such rows come from
		// setDefaultProcessingBUs when every lookup fails or throws.
		if (ls.size() > 0){
			JOptionPane.showMessageDialog(this,
							res.getString("msgErrorNoProcessingStockroom"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The dialog is modal, so setVisible(true) below does not return until the dialog is
		// closed.
		JModalGenerationProgress progressDlg = new JModalGenerationProgress(
				res.getString("lblGenerate_wo"), false, true, true);
		progressDlg.setSize(600, 300);
		progressDlg.setModal(true);

		// All values are read here, on the calling thread, and passed to the worker, so it never
		// touches the Swing components.
		ArrayList<DTOUniqueItemReturnToStock> tableList = table.getRowList();
		ReasonCode reasonCode = (ReasonCode) cmbReasonCode.getSelectedItem();
		ReasonCode rcFree = (ReasonCode) cmbFreeReasonCode.getSelectedItem();
		long orderPriorityID = ((OrderPriority) cmbOrderPriority
				.getSelectedItem()).getID();
		// Either 1 or 2, the option values defined in StockroomRBBtnGroup.
		int deliverFrom = btnGroupStockroom.getSelectedValue();

		boolean printWO = cbPrintWO.isSelected();
		try {
			new GenerateMultipleWorkOrdersThread(tableList, reasonCode,
					rcFree, orderPriorityID, deliverFrom, printWO, isForRag,
					ragReason, progressDlg).start();
		} catch (RemoteException e) {
			ExceptionHandler.handle(e);
		}

		// Shown only after start(), because a modal setVisible blocks and a later start would
		// never run while the dialog is open.
		progressDlg.setVisible(true);

		return true;

	}

	@Override
	public void actionCancel() {

		dispose();

	}

	public void tableChanged(TableModelEvent e) {

	}

	/**
	 * Builds every component and loads res. show() and actionOk() read these fields, so this must
	 * run before either of them.
	 */
	@Override
	public void initializeMainPanel() throws Exception {

		res = (ABSResourceBundle) ABSResourceBundle
				.getBundle("ReturnToStock_Res");

		lblReasonCode = new JLabel();
		lblReasonCode.setText(res.getString("Reason_Code"));
		cmbReasonCode = ReasonCodeComboBox
				.createForReplacementGarmentAndLinenReason("ReturnToStockOrRagInBatch");
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbReasonCode.setNotNull(true);
		// Only selectable when there is more than one reason code
		cmbReasonCode.setEnabled(cmbReasonCode.getItemCount() > 1);

		lblFreeReasonCode = new JLabel();
		lblFreeReasonCode.setText(res.getString("Free_Reason_Code"));
		cmbFreeReasonCode = ReasonCodeComboBox.createComboBox();
		cmbFreeReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFreeReasonCode.setNotNull(true);
		// Always disabled; the user cannot change it here, and show() only sets its value or hides
		// it.
		cmbFreeReasonCode.setEnabled(false);

		lblPriority = new JLabel();
		lblPriority.setText(res.getString("lblPriority"));
		cmbOrderPriority = OrderPriorityComboBox.createComboBoxEmptyCombobox();
		cmbOrderPriority.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbOrderPriority.refreshForOrderType(OrderPriority.OrderType.WORKORDER,
				true);
		cmbOrderPriority.setNotNull(true);
		cmbOrderPriority
				.selectDefaultPriority(OrderPriority.OrderType.WORKORDER);
		// Priority is editable only when the current user is allowed to change work order
		// priority.
		cmbOrderPriority.setEnabled(((ReturnToStockSettings) settings)
				.getCurrentUser().isMayChangePriorityForWO());

		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom"));
		// The default delivery option comes from settings, and it is locked when settings mark
		// that default as fixed.
		btnGroupStockroom = new StockroomRBBtnGroup().createABSRBBtnGroup();
		btnGroupStockroom.setSelectedValue(settings
				.getSsDEFAULTWORKORDERDELFROM());
		btnGroupStockroom.setEnabled(!settings
				.isFixedDEFAULTWORKORDERDELFROM());

		lblWorkOrder = new JLabel();
		lblWorkOrder.setText(res.getString("lblWorkOrder"));
		cbPrintWO = new JABSCheckBox();
		cbPrintWO.setText(res.getString("cbPrintWO"));

		table = new WorkOrderWizardTable();

		// Each line value is one grid row: reason, free reason, priority, stockroom options, print
		// option, and the table in row 6 spanning five columns.
		mainPanel = new ABSGridBagPanel();
		int line = 1;
		mainPanel.addComponent(lblReasonCode, line, 1);
		mainPanel.addComponent(cmbReasonCode, line, 2, 2, 1);
		line++;
		mainPanel.addComponent(lblFreeReasonCode, line, 1);
		mainPanel.addComponent(cmbFreeReasonCode, line, 2, 2, 1);
		line++;
		mainPanel.addComponent(lblPriority, line, 1);
		mainPanel.addComponent(cmbOrderPriority, line, 2, 2, 1);
		line++;
		mainPanel.addComponent(lblStockroom, line, 1);
		mainPanel.addComponent(btnGroupStockroom.getRBButton(1), line, 2);
		mainPanel.addComponent(btnGroupStockroom.getRBButton(2), line, 3);
		line++;
		mainPanel.addComponent(lblWorkOrder, line, 1);
		mainPanel.addComponent(cbPrintWO, line, 2);

		line++;
		mainPanel.addFilledComponent(table, line, 1, 5, 5, 1);

		btnOk.setEnabled(true);

	}

	public void itemStateChanged(ItemEvent e) {

	}

	/**
	 * Makes sure the unique item has a replacement work order with a customer
	 * reference number.
	 * 
	 * @param ui
	 */

	protected void prepareReplacementWO(UniqueItem ui) {
		WorkOrder replWO = ui.getReplacementWorkOrder();

		if (replWO == null) {
			replWO = new WorkOrder();
		}
		// Keeps an existing non-empty reference. When the customer is null, getCustomerReference
		// returns "" and the reference stays empty.
		if (replWO.getReferenceNumber() == null
				|| "".equals(replWO.getReferenceNumber())) {
			replWO.setReferenceNumber(getCustomerReference(ui.getCustomer()));
		}
		ui.setReplacementWorkOrder(replWO);

	}

	/**
	 * Builds a reference from the customer number followed by today's day, month and last two year
	 * digits. For customer 1234 this is "1234" followed by those six date characters. With a null
	 * customer it returns "".
	 */
	private String getCustomerReference(Customer customer) {
		String reference = "";
		if (customer != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			// Calendar months are zero-based, hence the +1; the year is cut to its last two
			// characters.
			String date = ABSUtil.getFixLengthLong(
					cal.get(Calendar.DAY_OF_MONTH), 2, true)
					+ ABSUtil.getFixLengthLong(cal.get(Calendar.MONTH) + 1, 2,
							true)
					+ String.valueOf(cal.get(Calendar.YEAR)).substring(2);

			reference = String.valueOf(customer.getNumber()).concat(date);
		}
		return reference;
	}

	/**
	 * The reason code is chosen before setDefaultProcessingBUs because, with central stock, the
	 * stockroom lookup uses the ID of the selected reason code. The table is filled afterwards so
	 * it shows the resolved stockrooms.
	 */
	public void show(ArrayList<DTOUniqueItemReturnToStock> dtoUIListForWO,
			ReasonCode reasonCode, ReasonCode freeOfChargeReasonCode) {

		// set the reasons
		if (cmbReasonCode.getItemCount() > 1) {
			// Select the given reason code
			cmbReasonCode.setSelectedItem(reasonCode);
			// if selected is system setting
			String systemSettingReplacementReasonCode = getSystemSettingReplacementReasonCodeValue();
			// When the given code is not in the list, the selection falls back to the value of the
			// REPLACEMENTREASONCODEWOW setting.
			if (cmbReasonCode.getSelectedItem() == null) {
				cmbReasonCode.setSelectedItem(systemSettingReplacementReasonCode);
			}
			// If the selected code equals that setting's value, the combo stays editable only when
			// the setting is marked as a default.
			if (cmbReasonCode.getSelectedItem() != null
					&& systemSettingReplacementReasonCode != null
					&& systemSettingReplacementReasonCode
							.equals(((ReasonCode) cmbReasonCode
									.getSelectedItem()).getCode())) {
				cmbReasonCode
						.setEnabled(isSystemSettingReplacementReasonCodeUsedAsDefault());
			}
		}

		setDefaultProcessingBUs(dtoUIListForWO);
		// set the data in the table
		table.populateTable(dtoUIListForWO);

		// Without a free-of-charge reason code, its label and combo are hidden.
		if (freeOfChargeReasonCode != null) {
			cmbFreeReasonCode.setSelectedItem(freeOfChargeReasonCode);
		} else {
			lblFreeReasonCode.setVisible(false);
			cmbFreeReasonCode.setVisible(false);
		}

		// Made modal here, so setVisible(true) blocks the caller until the dialog closes.
		setModal(true);

		// display the table model dialog box
		setVisible(true);
	}

	/**
	 * Returns null when the server call fails; the error is only logged.
	 */
	private String getSystemSettingReplacementReasonCodeValue() {
		String defaultReplacementReasonCode = null;
		try {
			defaultReplacementReasonCode = ProxyAppServer.getInstance()
					.getStringSettingValue("REPLACEMENTREASONCODEWOW");

		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		return defaultReplacementReasonCode;
	}

	/**
	 * Returns false when the server call fails, which locks the reason combo in show().
	 */
	private boolean isSystemSettingReplacementReasonCodeUsedAsDefault() {
		try {
			return ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(
					"REPLACEMENTREASONCODEWOW");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		return false;
	}

	/**
	 * In return to stock screen all the corresponding business units must have
	 * default processingstockroom before generating replacement WO
	 * 
	 * @param dtoUIListForWO
	 */
	public void setDefaultProcessingBUs(
			ArrayList<DTOUniqueItemReturnToStock> dtoUIListForWO) {

		for (DTOUniqueItemReturnToStock dto : dtoUIListForWO) {
			// The cast is outside the try, so an item that is not a UniqueItemNonPool ends the
			// whole loop instead of being logged.
			UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) dto
					.getUniqueItem();
			try {
				StockRoom stockRoom = null;
				// Without central stock there are three lookups in order: the customer's ordering
				// stockroom, then the one from freshly loaded customer info, then the
				// highest-priority stockroom for the customer BU. Each one runs only while the
				// previous gave null.
				if (!settings.hasCENTRALSTOCK()) {
					stockRoom = uniqueItemNonPool.getWearerEmployment()
							.getWearer().getCustomer().getOrderingStockRoom();
					if (stockRoom == null) {
						// Retrieve the info beforehand
						Customer customer = (Customer) ProxyAppServer
								.getInstance().getCustomerMgr()
								.getInfoCustomerForWorkOrder(
										uniqueItemNonPool.getWearerEmployment()
												.getWearer().getCustomer());
						stockRoom = customer.getOrderingStockRoom();
					}
					if (stockRoom == null) {
						stockRoom = ProxyAppServer
								.getInstance()
								.getStockRoomMgr()
								.getStockRoomHighestPriorityForCustomerBU(
										uniqueItemNonPool.getWearerEmployment()
												.getWearer().getCustomer()
												.getID());
					}
				} else {
					// This retrieves the default stockroom for Customer BU PLPC (Product, Size, FM, Reason Code)
					stockRoom = ProxyAppServer
							.getInstance()
							.getStockRoomMgr()
							.getDefaultStockroomForPLPC(
									uniqueItemNonPool.getWearerEmployment()
											.getWearer().getCustomer().getID(),
									uniqueItemNonPool.getProduct().getCode(),
									uniqueItemNonPool.getSizeDefinition()
											.getCode(),
									uniqueItemNonPool.getFinishingMethod()
											.getCode(),
									((ReasonCode) cmbReasonCode
											.getSelectedItem()).getID(), true);
				}

				// Also assigns a null stockroom when every lookup failed, which actionOk then
				// rejects. When an exception is logged, the item keeps whatever replacement work
				// order it already had.
				prepareReplacementWO(dto.getUniqueItem());
				dto.getUniqueItem().getReplacementWorkOrder()
						.setProcessingStockRoom(stockRoom);
				dto.setDefaultStockRoom(stockRoom);

			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}

		}
	}

	public WorkOrderWizardTable getWorkOrderWizardTable() {
		return table;
	}

	/**
	 * A daemon worker that makes one server call. It is also the progress dialog's process
	 * listener, so processFinished can print the orders it stored.
	 */
	private static class GenerateMultipleWorkOrdersThread extends Thread
			implements ABSProcessListener {
		private transient ABSResourceBundle res = (ABSResourceBundle) ABSResourceBundle
				.getBundle("ReplacementRenewal_Res");
		private JModalGenerationProgress progressDlg;
		private ArrayList<DTOUniqueItemReturnToStock> listUI;
		private ArrayList<WorkOrder> workorders;
		private ReasonCode rc;
		private ReasonCode rcFree;
		private long orderPriorityID;
		private int deliverFrom;
		private boolean printWO;
		private boolean isForRag;
		private RagReason ragReason;

		/**
		 * Hooks the progress dialog to this worker: it registers the listener and gives the dialog
		 * a CallbackObject named after this thread's hash code. It then starts a CallbackThread on
		 * that object, so server-side progress can reach the dialog.
		 */
		GenerateMultipleWorkOrdersThread(
				ArrayList<DTOUniqueItemReturnToStock> listUI, ReasonCode rc,
				ReasonCode rcFree, long orderPriorityID, int deliverFrom,
				boolean printWO, boolean isForRag, RagReason ragReason,
				JModalGenerationProgress progressDlg) throws RemoteException {
			this.setDaemon(true);
			this.listUI = listUI;
			this.rc = rc;
			this.rcFree = rcFree;
			this.orderPriorityID = orderPriorityID;
			this.deliverFrom = deliverFrom;
			this.progressDlg = progressDlg;
			this.progressDlg.addABSProcessListener(this);
			this.printWO = printWO;
			this.isForRag = isForRag;
			this.ragReason = ragReason;
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg,
					callbackObj);
			callbackThread.start();
		}

		/**
		 * The generated work orders are kept in workorders for processFinished. On failure the
		 * progress dialog is closed and an error dialog is shown.
		 */
		@Override
		public void run() {

			try {
				if (isForRag) {
					workorders = ProxyAppServer
							.getInstance()
							.getGarmentMgr()
							.generateWorkOrdersAndRagInBatch(listUI, rc,
									ragReason, rcFree, orderPriorityID,
									deliverFrom,
									progressDlg.getCallbackObject());
				} else {
					workorders = ProxyAppServer
							.getInstance()
							.getGarmentMgr()
							.generateWorkOrdersAndReturnToStockInBatch(listUI,
									rc, rcFree, orderPriorityID, deliverFrom,
									progressDlg.getCallbackObject());
				}
			} catch (Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex,
						res.getString("Failed_to_make"));
			}
		}

		@Override
		public void processStarted() {
		}

		/**
		 * Printing runs on its own thread, so the callback that reports the finish is not held up
		 * by it.
		 */
		@Override
		public void processFinished() {
			if (printWO) {
				new Thread() {
					@Override
					public void run() {
						GenerateWorkOrderForm.printWorkOrders(workorders);
					};
				}.start();
			}
		}

	}

	// This class is just a ButtonGroup
	private static class StockroomRBBtnGroup extends ABSRBBtnGroupModel {
		private transient ABSResourceBundle res = (ABSResourceBundle) ABSResourceBundle
				.getBundle("ReturnToStock_Res");

		/**
		 * Two options: value 1 with the rbDirectPO text and value 2 with the rbDeliveryST text.
		 * getSelectedValue returns these values and they are passed to the server as deliverFrom.
		 */
		StockroomRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbDirectPO");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbDeliveryST");
		}
	}

	public boolean isForRag() {
		return isForRag;
	}

	public void setForRag(boolean isForRag) {
		this.isForRag = isForRag;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	/**
	 * The reason combo must be both marked not-null and filled to pass.
	 */
	private boolean isCmbReasonCodeFilled() {
		return cmbReasonCode.isNotNull() && cmbReasonCode.isFilled();
	}

}
