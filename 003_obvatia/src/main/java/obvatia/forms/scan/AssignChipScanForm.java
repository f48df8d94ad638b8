/*
 * Runs a two-step scan that pairs an item's barcode with a chip code and records the pairing on
 * the server. The constructor reads an assignment mode from the server and uses it to build two
 * sets of unique-id configurations, one for the barcode field and one for the chip field, with
 * opposite primaryID filters. The panel then starts in barcode state. A barcode scan fills the
 * item fields, and when scanEnd runs with an item present the panel switches to chip state. A chip
 * scan is validated and then assigned through actionChipCodeScanned, which returns the panel to
 * barcode state on success. timerChipCode clears the chip field after a delay, and
 * processingChipCode stops that clearing while a chip scan is still being handled.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.IScanRFIDListener;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class AssignChipScanForm extends JGenericScanPanel {

    // resource bundle
    private ABSResourceBundle res = ABSResourceBundle.getBundle("AssignChipScanForm_Res");
    /**
     * BARCODE_SCAN and CHIPCODE_SCAN are the only options switchConfiguration acts on; any other
     * value hits the empty default branch and changes nothing.
     */
    private static final int BARCODE_SCAN = 1;
    private static final int CHIPCODE_SCAN = 2;
    /**
     * True once a barcode scan has reached actionIDCodeScanned and a chip is expected;
     * actionCancelScan clears it. It decides whether clearIDCode keeps the barcode and where focus
     * goes, and whether scanEnd enables the cancel button.
     */
    private boolean waitingForAction = false;
    /**
     * Reset to false at the start of scanPerformed and set to true only in actionIDCodeScanned, so
     * after the call it tells whether item data was loaded.
     */
    private boolean scanOk;
    /**
     * Default backgrounds captured in initialize before any colouring, so the OK and error
     * highlights can be undone later.
     */
    private Color savColorTxt;
    private Color savColorChip;
    /**
     * False when the server returns a null or empty chip configuration list; clearChipCode then
     * leaves the chip field read-only.
     */
    private boolean hasChipCodeConfiguration;
    /**
     * Started after each chip scan; its tick is routed through actionPerformed, where it is told
     * apart from other events by its source.
     */
    protected Timer timerChipCode;
    private boolean processingChipCode = false;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblDepartment;
    private JABSRedisplayField txtDepartment;
    private JLabel lblWearer;
    private JABSRedisplayField txtWearer;
    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    private JLabel lblSize;
    private JABSRedisplayField txtSize;
    private JLabel lblWorkOrder;
    private JABSRedisplayField txtWorkOrder;
    private JLabel lblNoOfChipsToAssign;
    private JABSRedisplayField txtNoOfChipsToAssign;
    private JABSFaddingLabel lblAssignChip;
    private JIDCodeLabel lblChipCode;
    private JIDCodeFieldNew IDChipCode;
    private JScanButton btnCancelScan;
    /**
     * Read from the server in the constructor. Values 1 and 2 choose the primaryID filters, and
     * the value is also passed to assignChipCodeToUniqueItem.
     */
    private int mode = 0;
    private boolean fromDestroyFrame;
    private boolean alreadyOpenedRFID;

    public AssignChipScanForm(Frame f) throws Exception {
	super(f, 26);
	initialize();
	// Must run after initialize, because it lays out the components that initialize creates.
	jbInit();
	addToToolBar(btnCancelScan);
	addToToolBar(Box.createHorizontalGlue());
	addToToolBar(Box.createHorizontalGlue());
	addToToolBar(Box.createHorizontalGlue());
	addToToolBar(Box.createHorizontalGlue());
	addToToolBar(Box.createHorizontalGlue());
	// If the mode lookup fails, the error dialog is shown and the exception is rethrown, so the
	// panel is never built.
	try {
	    mode = ProxyAppServer.getInstance().getConfigurationMgr().
		getModeForAssignChipScan(ABSSettings.getCurrentBusinessUnit().getID(), 1);
	} catch (ServerArchipelException ex) {
	    JOptionPane.showMessageDialog(this, res.getString("msgIDCodeRangeNotSetUp"), 
		    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
	    throw ex;
	}
	// Set unique id barcode configurations
	SelectionCriteria sc = new SelectionCriteria();
	sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
	sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
	// primary id filter depends on the mode
	if (mode == 1) {
	    sc.addCondition("primaryID", 1, Boolean.FALSE, 9);
	}
	if (mode == 2) {
	    sc.addCondition("primaryID", 1, Boolean.TRUE, 9);
	}
	sc.addCondition("type", 1, Integer.valueOf(1), 9);
	IDCodeField.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc));
	// Set Chipcode configurations
	sc = new SelectionCriteria();
	sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
	sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
	// primary id filter depends on the mode
	if (mode == 1) {
	    sc.addCondition("primaryID", 1, Boolean.TRUE, 9);
	}
	if (mode == 2) {
	    sc.addCondition("primaryID", 1, Boolean.FALSE, 9);
	}
	// Type 2 here, against type 1 for the barcode filter, is what separates chip configurations
	// from barcode configurations.
	sc.addCondition("type", 1, Integer.valueOf(2), 9);
	ArrayList configurations = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
	IDChipCode.setUniqueIdConfigurations(configurations);
	hasChipCodeConfiguration = (configurations != null && configurations.size() > 0);
	// focus on IDCode Field
	switchConfiguration(BARCODE_SCAN);
	// addComDevicesPanel is left empty in this class; the chip field's devices panel goes on the
	// east side of the title instead, but only when one exists.
	JPanel deviceAddressesPanel = IDChipCode.getCOMDevicesPanel();
	if (deviceAddressesPanel != null) {
	    titleLabel.add(deviceAddressesPanel, BorderLayout.EAST);
	}
	// The timer uses this panel as its listener, which is why actionPerformed checks the event
	// source first.
	timerChipCode = new Timer(scanMessageTime, this);
	// Kept disabled until a barcode scan leaves the panel waiting for a chip.
	btnCancelScan.setEnabled(false);
	openComports();
    }

    @Override
    protected void addComDevicesPanel() {
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
	// The timer is stopped on its first tick so it acts once. The chip field is cleared only if no
	// chip scan is being handled; otherwise the finally block in actionChipCodeScanned takes care
	// of the clearing.
	if (e.getSource() == timerChipCode) {
	    if (timerChipCode.isRunning()) {
		timerChipCode.stop();
	    }
	    if (processingChipCode == false) {
		clearChipCode();
	    }
	} else {
	    super.actionPerformed(e);
	}
    }

    private void initialize() {
	// customer
	lblCustomer = new JLabel();
	lblCustomer.setText(res.getString("lblCustomer_Text"));
	txtCustomer = new JABSRedisplayField();
	txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	// department
	lblDepartment = new JLabel();
	lblDepartment.setText(res.getString("lblDepartment_Text"));
	txtDepartment = new JABSRedisplayField();
	txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	// wearer cons point
	lblWearer = new JLabel();
	lblWearer.setText(res.getString("lblWearerConsPoint_Text"));
	txtWearer = new JABSRedisplayField();
	txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	// product
	lblProduct = new JLabel();
	lblProduct.setText(res.getString("lblProduct_Text"));
	txtProduct = new JABSRedisplayField();
	txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	// product size
	lblSize = new JLabel();
	lblSize.setText(res.getString("lblSize_Text"));
	txtSize = new JABSRedisplayField();
	txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	// work order
	lblWorkOrder = new JLabel();
	lblWorkOrder.setText(res.getString("lblWorkOrder_Text"));
	txtWorkOrder = new JABSRedisplayField();
	txtWorkOrder.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	// no of chips to be assigned
	lblNoOfChipsToAssign = new JLabel();
	lblNoOfChipsToAssign.setText(res.getString("lblNoOfChipsToAssign_Text"));
	txtNoOfChipsToAssign = new JABSRedisplayField();
	txtNoOfChipsToAssign.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
	// Captured here, before updateChipsToBeAssigned can colour the field red or green.
	savColorTxt = txtNoOfChipsToAssign.getBackground();
	// *****CANCEL SCAN BUTTON*****
	btnCancelScan = new JScanButton(java.awt.event.KeyEvent.VK_ESCAPE,
		res.getString("btnCancelScan"), new CancelScanAction());
	btnCancelScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));

	IDCodeLabel.setText(res.getString("lblBarcode"));
	// set chip code fields
	lblAssignChip = new JABSFaddingLabel();
	lblAssignChip.setText(res.getString("lblAssignChip_Text"));
	lblChipCode = new JIDCodeLabel();
	lblChipCode.setText(res.getString("lblChipCode_Text"));
	// create chip code field
	IDChipCode = new JIDCodeFieldNew();
	savColorChip = IDChipCode.getBackground();
	// set initial focus on idCode
	switchConfiguration(BARCODE_SCAN);
	// set consumers
	IDChipCode.setScanConsumer(this::actionChipCodeScanned);
    }

    private void jbInit() {
	// panel with controls
	ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
	// idx
	int idx = 1;
	gridBagPanel.addFilledComponent(titlePreviousScan, idx, 1, 8, 1, 2);
	idx++;
	// customer
	gridBagPanel.addComponent(lblCustomer, idx, 1, 1, 1);
	gridBagPanel.addFilledComponent(txtCustomer, idx, 2, 7, 1, 2);
	idx++;
	// department
	gridBagPanel.addComponent(lblDepartment, idx, 1, 1, 1);
	gridBagPanel.addFilledComponent(txtDepartment, idx, 2, 7, 1, 2);
	idx++;
	// wearer cons point
	gridBagPanel.addComponent(lblWearer, idx, 1, 1, 1);
	gridBagPanel.addFilledComponent(txtWearer, idx, 2, 7, 1, 2);
	idx++;
	// product
	gridBagPanel.addComponent(lblProduct, idx, 1);
	gridBagPanel.addComponent(txtProduct, idx, 2, 7, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
	idx++;
	// product size
	gridBagPanel.addComponent(lblSize, idx, 1, 1, 1);
	gridBagPanel.addComponent(txtSize, idx, 2, 7, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
	idx++;
	// work order
	gridBagPanel.addComponent(lblWorkOrder, idx, 1, 1, 1);
	gridBagPanel.addComponent(txtWorkOrder, idx, 2, 1, 1);
	// no of chips on work order
	gridBagPanel.addComponent(lblNoOfChipsToAssign, idx, 3, 5, 1);
	gridBagPanel.addComponent(txtNoOfChipsToAssign, idx, 8, 1, 1);
	idx++;
	// ASSIGN CHIPCODE
	gridBagPanel.addFilledComponent(lblAssignChip, idx, 1, 8, 1, 2);
	idx++;
	JPanel innerPanel = new JPanel();
	innerPanel.setOpaque(false);
	innerPanel.add(lblChipCode);
	innerPanel.add(IDChipCode);
	JPanel chipCodePanel = new JPanel();
	chipCodePanel.setLayout(new BorderLayout());
	// Placing the inner panel on WEST keeps the label and field at their preferred sizes, aligned
	// left.
	chipCodePanel.add(innerPanel, BorderLayout.WEST);
	// This panel spans three rows, which is why idx is advanced three times below.
	gridBagPanel.addComponent(chipCodePanel, idx, 1, 8, 3);
	idx++;
	idx++;
	idx++;
	contentPanel.setLayout(new BorderLayout());
	contentPanel.add(gridBagPanel, BorderLayout.NORTH);
    }

    @Override
    protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
	// Signals scanPerformed that item data was loaded, so waitingForAction becomes true.
	scanOk = true;
	txtMessageArea.setText(res.getString("txtMessageArea_Text2"));
	// set barcode data
	txtCustomer.setText("");
	txtDepartment.setText("");
	txtWearer.setText("");
	if (uniqueItemScanInfo.getCustomerNumber() > 0) {
	    txtCustomer.setText("" + uniqueItemScanInfo.getCustomerNumber(),
		    uniqueItemScanInfo.getCustomerName());
	} else {
	    txtCustomer.setText(null);
	}
	if (uniqueItemScanInfo.getDepartmentID() != -1) {
	    txtDepartment.setText("" + uniqueItemScanInfo.getDepartmentNumber(),
		    uniqueItemScanInfo.getDepartmentDescription());
	}
	if (uniqueItemScanInfo.getWearerConsNumber() != -1) {
	    txtWearer.setText("" + uniqueItemScanInfo.getWearerConsNumber(),
		    uniqueItemScanInfo.getWearerConsDescription());
	} else {
	    txtWearer.setText(null);
	}
	txtProduct.setText(uniqueItemScanInfo.getProductCode(),
		uniqueItemScanInfo.getProductDescription());
	txtSize.setText(uniqueItemScanInfo.getSizeCodeCrSticker(),
		uniqueItemScanInfo.getSizeDescription());
	// Works from the inherited uniqueItemScanInfo field, not from the parameter.
	updateChipsToBeAssigned();
	txtWorkOrder.setText(uniqueItemScanInfo.getSortingInfo1());
    }

    private void updateChipsToBeAssigned() {
	// Only items with a replacement work order ID above 0 get a count. For example, a server count
	// of 3 shows "3" on red and 0 shows "0" on green; when there is no work order the field is
	// cleared and its default colour restored.
	if (uniqueItemScanInfo != null && uniqueItemScanInfo.getReplacementWorkOrderID() > 0) {
	    // calculate number of chips on work order
	    long noOfChips = 0;
	    try {
		noOfChips = ProxyAppServer.getInstance().getScanMgr().
			getNumberOfChipsToBeAssignedForWorkOrder(uniqueItemScanInfo.getReplacementWorkOrderID());
	    } catch (Exception e) {
		// On a server error the exception is reported and the field is reset as if there were no
		// work order.
		ExceptionHandler.handle(e);
		noOfChips = 0;
		txtNoOfChipsToAssign.clearField();
		txtNoOfChipsToAssign.setBackground(savColorTxt);
		return;
	    }
	    // set number of chips to be assigned to work order
	    txtNoOfChipsToAssign.setText("" + noOfChips);
	    // set color
	    txtNoOfChipsToAssign.setBackground((noOfChips == 0) ? ABSStyleProperties.NEW_GREEN_COLOR
		    : ABSStyleProperties.NEW_RED_COLOR);
	} else {
	    // clear number chips field
	    txtNoOfChipsToAssign.clearField();
	    // reset color
	    txtNoOfChipsToAssign.setBackground(savColorTxt);
	}
    }

    @Override
    protected void layoutControls() {
	super.layoutControls();
	// Pins the message area at 120 pixels high while still letting its width vary.
	msgAreaPanel.setMinimumSize(new Dimension(10, 120));
	msgAreaPanel.setMaximumSize(new Dimension(5000, 120));
	msgAreaPanel.setPreferredSize(new Dimension(700, 120));
    }

    @Override
    protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
	// Every scanned item is accepted; no extra checks apply on this form.
	return true;
    }

    @Override
    public synchronized void scanPerformed(ScanEvent se) {
	scanOk = false;
	// Clears any chip left from an earlier item before the new barcode is processed.
	IDChipCode.setText("");
	super.scanPerformed(se);
	waitingForAction = scanOk;
    }

    @Override
    protected void scanStart() {
	// The cancel button stays disabled while a scan is being handled.
	btnCancelScan.setEnabled(false);
    }

    @Override
    protected void scanEnd() {
	// focus on chip text field
	if (uniqueItemScanInfo != null) {
	    // Only reached when an item is loaded; the panel then moves to chip state, with cancel
	    // enabled only if a chip is expected.
	    btnCancelScan.setEnabled(waitingForAction);
	    switchConfiguration(CHIPCODE_SCAN);
	}
    }

    @Override
    protected void clearAllFields(javax.swing.JPanel panel) {
	super.clearAllFields(panel);
	// Blanking the fields does not reset the count field's red or green colour, so it is reset
	// here.
	txtNoOfChipsToAssign.setBackground(savColorTxt);
    }

    @Override
    protected void clearIDCode() {
	// While a chip is expected, the barcode text is kept and the field is disabled. The later
	// setEditable(true) runs in both cases, and scanEnd may then switch the panel to chip state.
	if (waitingForAction) {
	    IDCodeField.setEditable(false);
	    IDCodeField.setEnabled(false);
	} else {
	    IDCodeField.setText("");
	}
	IDCodeField.setEditable(true);
	IDCodePanel.setBackground(savColor);
	txtMessageArea.setBackground(savColor);
	scanEnd();
	if (waitingForAction) {
	    IDChipCode.requestFocus();
	} else {
	    IDCodeField.requestFocus();
	}
    }

    protected void clearChipCode() {
	// Socket protocols 3 and 5 skip the signal-light and focus handling; the colour reset below
	// runs for every protocol.
	if ((ABSSettings.getWorkstationSettings().getSocketProtocol() != 3)
		&& (ABSSettings.getWorkstationSettings().getSocketProtocol() != 5)) {
	    ABSSettings.sendEventSignalLightScanALLOff();
	    if (IDChipCode.isEnabled()) {
		IDChipCode.setEditable(hasChipCodeConfiguration);
		IDChipCode.requestFocus();
	    } else {
		IDCodeField.setText("");
		IDCodeField.requestFocus();
	    }
	}
	IDChipCode.setBackground(savColorChip);
	txtMessageArea.setBackground(savColor);
    }

    private void switchConfiguration(int option) {
	// Only one field reads at a time: the inactive one is disabled and stops reading before the
	// active one starts, so a scan cannot land in both.
	switch (option) {
	    case BARCODE_SCAN:
		IDChipCode.setEditable(false);
		IDChipCode.setEnabled(false);
		IDChipCode.stopReading();
		IDCodeField.startReading();
		IDCodeField.setEnabled(true);
		IDCodeField.setEditable(true);
		IDCodeField.requestFocus();
		break;
	    case CHIPCODE_SCAN:
		IDCodeField.setEditable(false);
		IDCodeField.setEnabled(false);
		IDCodeField.stopReading();
		IDChipCode.startReading();
		IDChipCode.setEnabled(true);
		IDChipCode.setEditable(true);
		IDChipCode.requestFocus();
		break;
	    default:
		break;
	}
    }

    @Override
    public boolean actionDestroy() {
	// The flag is set only for the length of this closeComports call.
	fromDestroyFrame = true;
	closeComports();
	fromDestroyFrame = false;
	return super.actionDestroy();
    }

    private void actionCancelScan() {
	// Drops the pending chip step. Barcode reading is stopped by closeComports and then restarted
	// by switchConfiguration.
	waitingForAction = false;
	closeComports();
	switchConfiguration(BARCODE_SCAN);
	IDCodeField.setText("");
    }

    @Override
    public void closeComports() {
	super.closeComports();
	// Barcode field reading is stopped and started together with the ports.
	IDCodeField.stopReading();
    }

    @Override
    public void openComports() throws Exception {
	super.openComports();
	IDCodeField.startReading();
    }

    private void actionChipCodeScanned(ScanEvent event) {
	try {
	    // Guards the timer-driven clear; the finally block resets this flag and clears the field
	    // at once if the timer was never started.
	    processingChipCode = true;
	    txtMessageArea.setText("");
	    // start scan
	    scanStart();
	    // disable chip code field
	    if ((ABSSettings.getWorkstationSettings().getSocketProtocol() != 3)
		    && (ABSSettings.getWorkstationSettings().getSocketProtocol() != 5)) {
		IDChipCode.setEditable(false);
	    }
	    // check if scan was ok
	    boolean chipScanOk = event.isScanOk();
	    String chipCode = event.getIDCode();
	    String errMsg = null;
	    if (chipScanOk) {
		try {
		    // enhanced validation for chip scan
		    chipScanOk = ProxyAppServer.getInstance().getScanMgr().validateChipCodeForAssignChipCodeScan(chipCode);
		    // if not ok, set message..the exception is not thrown by the server
		    if (!chipScanOk) {
			errMsg = res.getString("msgChiIsStillInUse");
		    }
		} catch (Exception ex) {
		    // If processException returns false, the method returns without starting the timer,
		    // and the finally block clears the chip field straight away.
		    if (processException(ex, event) == false) {
			return;
		    }
		    chipScanOk = false;
		}
	    }
	    if (chipScanOk) {
		SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
		IDChipCode.setBackground(ABSScanSettings.COLOR_OK);
		txtMessageArea.setText(res.getString("txtMessageArea_Text2"));
		txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);
		try {
		    // On success the pairing is stored with the current mode, the count is refreshed and
		    // the panel goes back to barcode state. On failure it stays in chip state with cancel
		    // enabled.
		    ProxyAppServer.getInstance().getScanMgr().assignChipCodeToUniqueItem(
			    uniqueItemScanInfo.getId(), chipCode, mode);
		    updateChipsToBeAssigned();
		    switchConfiguration(BARCODE_SCAN);
		} catch (Exception ex) {
		    processException(ex);
		    SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
		    IDChipCode.setBackground(ABSScanSettings.COLOR_ERROR);
		    txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
		    btnCancelScan.setEnabled(true);
		}
	    } else {
		SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
		IDChipCode.setBackground(ABSScanSettings.COLOR_ERROR);
		txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
		// A reader-side error message takes priority over the server's in-use message.
		if (event.isScanOk() == false) {
		    txtMessageArea.setText(event.getErrorMessage());
		} else if (errMsg != null) {
		    txtMessageArea.setText(errMsg);
		}
		btnCancelScan.setEnabled(true);
	    }
	    // After scanMessageTime the timer tick clears the chip field and its colours through
	    // actionPerformed.
	    timerChipCode.start();
	} finally {
	    processingChipCode = false;
	    if (timerChipCode.isRunning() == false) {
		clearChipCode();
	    }
	}
    }

    @Override
    protected boolean isAssignChipScan() {
	return true;
    }

    /**
     * Bound to the Escape key through JScanButton and used as the cancel-scan button's action.
     */
    public class CancelScanAction extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
	    actionCancelScan();
	}
    }

    // listener for chip code
    public class ChipCodeScanListener implements IScanListener, IScanRFIDListener {

	/**
	 * Plain scans and RFID scans both take the same chip-handling path.
	 */
	@Override
	public void scanPerformed(ScanEvent event) {
	    actionChipCodeScanned(event);
	}

	@Override
	public void scanRFIDPerformed(ScanEvent event) {
	    actionChipCodeScanned(event);
	}
    }
}
