package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.IUniqueItemNonPool;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A unique item: its ID code is scanned or typed at the top, its product, size, status, customer
 * and wearer are shown below, and a messages line tells how the last scan went. The reason code or
 * rag reason chosen for the item is kept here for the forms that return or rag it, and the item can
 * be replaced through a replacement work order.
 */
public class JUniqueItem extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private transient ABSResourceBundle res;
	public JPanel topPanel;
	public JIDCodeFieldNew txtPrimaryID;
	private JLabel lblMessage;
	private JABSRedisplayField txtProduct;
	private JABSRedisplayField txtSize;
	private JABSRedisplayField txtStatus;
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtWearer;

	public IUniqueItem iUniqueItem;
	private boolean readOnly;
	private boolean fromStock;
	private boolean fromFabricCharge;
	private boolean calledFromORPackDetails;
	private boolean replaceStarted;
	private UniqueItemRoute uniqueItemRoute;
	private ReasonCode reasonCode;
	private RagReason ragReason;
	private JABSUserInstructionButton userInstructions;
	private JButton btnFlags;
	private JButton btnLeaseValue;
	private UniqueItemFlagsDialog flagsDialog;

	public JUniqueItem() {
		this(false);
	}

	public JUniqueItem(boolean readOnly) {
		this(readOnly, false, false);
	}

	public JUniqueItem(boolean readOnly, boolean fromStock, boolean fromFabricCharge) {
		super();
		this.readOnly = readOnly;
		this.fromStock = fromStock;
		this.fromFabricCharge = fromFabricCharge;
		setCurrentObject(new UniqueItem());
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		topPanel = new JPanel(new BorderLayout());
		txtPrimaryID = new JIDCodeFieldNew();
		txtPrimaryID.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		lblMessage = new JLabel(" ");
		topPanel.add(txtPrimaryID, BorderLayout.WEST);
		topPanel.add(lblMessage, BorderLayout.CENTER);
		btnFlags = new JButton(res.getString("titleFlags"));
		btnFlags.addActionListener(e -> maintainFlags());
		btnLeaseValue = new JButton(res.getString("titleUniqueLeaseValue"));
		btnLeaseValue.setEnabled(false);
		btnLeaseValue.addActionListener(e -> new LeaseValueForUniqueItemDlg((UniqueItem) iUniqueItem).setVisible(true));
		JPanel buttons = new JPanel();
		buttons.add(btnLeaseValue);
		buttons.add(btnFlags);
		topPanel.add(buttons, BorderLayout.EAST);

		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtWearer = new JABSRedisplayField();
		txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		ABSGridBagPanel details = new ABSGridBagPanel();
		details.addComponent(new JLabel(res.getString("lblProduct_Text")), 1, 1);
		details.addComponent(txtProduct, 1, 2);
		details.addComponent(txtSize, 1, 3);
		details.addComponent(new JLabel(res.getString("lblStatus_Text")), 2, 1);
		details.addComponent(txtStatus, 2, 2);
		details.addComponent(new JLabel(res.getString("lblCustomer_Text")), 3, 1);
		details.addComponent(txtCustomer, 3, 2);
		details.addComponent(new JLabel(res.getString("lblWearer_Text")), 4, 1);
		details.addComponent(txtWearer, 4, 2);

		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(details, BorderLayout.CENTER);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		iUniqueItem = po instanceof IUniqueItem ? (IUniqueItem) po : null;
		// the lease value of a leased item, in the currency of its fixed info
		btnLeaseValue.setEnabled(po instanceof UniqueItem && ((UniqueItem) po).getLeaseWeeks() != null
				&& ((UniqueItem) po).getUniqueItemFixedInfo() != null && ((UniqueItem) po).getUniqueItemFixedInfo().getCurrency() != null);
		if (iUniqueItem == null) {
			clearAllFields();
			return;
		}
		txtPrimaryID.setText(iUniqueItem.getPrimaryID());
		txtProduct.setText(iUniqueItem.getProduct() == null ? null : iUniqueItem.getProduct().getCode());
		txtSize.setText(iUniqueItem.getSizeDefinition() == null ? null : iUniqueItem.getSizeDefinition().getCode());
		txtStatus.setText(iUniqueItem.getStatus() == null || iUniqueItem.getStatus().getDescription(ABSSettings.getCurrentLanguage()) == null
				? null : iUniqueItem.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		txtCustomer.setText(iUniqueItem.getCustomer() == null ? null
				: iUniqueItem.getCustomer().getNumber() + " | " + iUniqueItem.getCustomer().getName());
		IUniqueItemNonPool nonPool = getIUniqueItemNonPool();
		txtWearer.setText(nonPool == null || nonPool.getWearerEmployment() == null || nonPool.getWearerEmployment().getWearer() == null
				? null : nonPool.getWearerEmployment().getWearer().getFullName());
		if (userInstructions != null && iUniqueItem.getCustomer() != null) {
			userInstructions.setCustomer(iUniqueItem.getCustomer());
		}
		enableEditing(fromStock);
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}

	/** Opens the flags of the item shown in their own dialog. */
	private void maintainFlags() {
		if (!(iUniqueItem instanceof UniqueItem)) {
			return;
		}
		try {
			if (flagsDialog == null) {
				flagsDialog = new UniqueItemFlagsDialog(readOnly ? 1 : getAccessLevel());
			}
			flagsDialog.setVisible(true);
			flagsDialog.setParentObject((UniqueItem) iUniqueItem);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getUniqueItem(id);
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getScanMgr().updateUniqueItem((UniqueItem) getCurrentObject());
	}

	/**
	 * Whether the item may be edited; never for a read-only form or an item opened from the
	 * fabric charges.
	 */
	protected boolean enableEditing(boolean justForStock) {
		return !readOnly && !fromFabricCharge;
	}

	public IUniqueItemNonPool getIUniqueItemNonPool() {
		return iUniqueItem instanceof IUniqueItemNonPool ? (IUniqueItemNonPool) iUniqueItem : null;
	}

	/** Takes the route of the given item as the route shown. */
	public void initializeUniqueItemRoute(PersistentObject po) {
		uniqueItemRoute = po instanceof UniqueItem ? ((UniqueItem) po).getUniqueItemRoute() : null;
	}

	public UniqueItemRoute getUniqueItemRoute() {
		return uniqueItemRoute;
	}

	/** Shows a message in the top line, on the given background. */
	public void setMessagePanelError(String message, boolean error, Color color) {
		lblMessage.setText(message == null || message.length() == 0 ? " " : message);
		lblMessage.setForeground(error ? Color.white : Color.black);
		setColorMessagePanelError(color);
	}

	public void setColorMessagePanelError(Color color) {
		topPanel.setBackground(color);
		lblMessage.setBackground(color);
	}

	public void openComports() {
		txtPrimaryID.startReading();
	}

	public void closeComports() {
		txtPrimaryID.stopReading();
	}

	public void grabFocusOnIDCodeField() {
		txtPrimaryID.grabFocus();
	}

	/** @return whether the ID code shown is of the AMM code range (the seven-character codes) */
	public boolean isAmm() {
		return iUniqueItem != null && iUniqueItem.getPrimaryID() != null && iUniqueItem.getPrimaryID().length() == 7;
	}

	public boolean isCalledFromORPackDetails() {
		return calledFromORPackDetails;
	}

	public void setCalledFromORPackDetails(boolean calledFromORPackDetails) {
		this.calledFromORPackDetails = calledFromORPackDetails;
	}

	/** Shows the user instructions of the item's customer in a dialog over the given frame. */
	public void createUserInstructionsDlg(Frame parent, boolean modal) {
		userInstructions = new JABSUserInstructionButton();
		userInstructions.createDialog(parent, modal, "UniqueItem");
	}

	/** Reloads the item after its ID code was changed. */
	public void refreshAfterChangingIDCode() {
		refreshAfterAddingSecondaryID();
	}

	/** Reloads the item after a secondary ID code was added. */
	public void refreshAfterAddingSecondaryID() {
		if (iUniqueItem == null) {
			return;
		}
		try {
			setCurrentObject(load(iUniqueItem.getID()));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public void setReplaceStarted(boolean replaceStarted) {
		this.replaceStarted = replaceStarted;
	}

	/**
	 * Replaces the item shown: a replacement work order is made for it with the given order data.
	 */
	public void startReplace(String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode,
			int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag, boolean printWorkOrders,
			String remark, long stockroomID, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID,
			ReasonCode reasonCodeFreeOfCharge) {
		if (!(iUniqueItem instanceof UniqueItemNonPool)) {
			return;
		}
		startReplacement((UniqueItemNonPool) iUniqueItem, customerReference, orderedDate, requestedDate, reasonCode,
				deliverFrom, customerOwned, customerRelated, activateFlag, printWorkOrders, remark, stockroomID,
				isExpressOrder, priorityID, workOrderReferenceNumberID, reasonCodeFreeOfCharge, new ABSProcessListener() {
					public void processStarted() {
					}

					public void processFinished() {
						replaceStarted = false;
						refreshAfterAddingSecondaryID();
					}
				});
	}

	/**
	 * Makes a replacement work order for one item of a wearer in the background, with a progress
	 * dialog that tells the listener when the server is done.
	 */
	static void startReplacement(UniqueItemNonPool uinp, String customerReference, Date orderedDate, Date requestedDate,
			ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag,
			boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, long priorityID,
			long workOrderReferenceNumberID, ReasonCode reasonCodeFreeOfCharge, ABSProcessListener listener) {
		ReplacementRenewal rr = new ReplacementRenewal();
		rr.setWearerEmployment(uinp.getWearerEmployment());
		rr.setEmploymentNr(uinp.getWearerEmployment().getSequenceNumber());
		rr.setProduct(uinp.getProduct());
		rr.setStartDate(orderedDate);
		rr.setSize(uinp.getSizeDefinition());
		rr.setWearerInventoryId(uinp.getWearerInventory() != null ? uinp.getWearerInventory().getID() : -1);
		rr.addUniqueID(uinp.getID());
		ArrayList selections = new ArrayList();
		selections.add(rr);
		JGenerationProgress progressDlg = new JGenerationProgress(
				ABSResourceBundle.getBundle("MaintainUnique_Res").getString("titleReplace"), true, true, true);
		CallbackObject callback = new CallbackObject(selections.hashCode() + "");
		progressDlg.setCallbackObject(callback);
		progressDlg.addABSProcessListener(listener);
		progressDlg.setVisible(true);
		new CallbackThread(progressDlg, callback).start();
		new Thread(() -> {
			try {
				ProxyAppServer.getInstance().getGarmentMgr().replacementRenewalWithPhasedDelivery(callback,
						uinp.getCustomer() == null ? -1 : uinp.getCustomer().getID(), selections, false, customerReference,
						obvatia.util.ABSUtil.fromDateToLong(orderedDate), obvatia.util.ABSUtil.fromDateToLong(requestedDate),
						reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, remark, printWorkOrders, null,
						stockroomID, isExpressOrder, false, priorityID, workOrderReferenceNumberID, uinp.getBusinessUnit(),
						reasonCodeFreeOfCharge);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}).start();
	}

	/** Puts the form into modify mode for the item shown. */
	public void actionModify() {
		setMode(2);
		setEnabled(enableEditing(fromStock));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (txtPrimaryID != null) {
			txtPrimaryID.setEditable(true);
		}
	}
}
