/*
 * Abstract Swing scan form that runs a two-step cycle: a cart code is scanned and looked up on the
 * server, then a pack code is scanned, validated and processed by the subclass. Each
 * JIDCodeFieldNew field hands its scans to scanPerformedCart or scanPerformedPack. A good cart
 * scan starts the pack reader, and a good pack scan starts the cart reader again. After each scan
 * a Swing Timer waits scanMessageTime milliseconds and then clears the field named by the shared
 * currentScan, unless processing is set. The constructor swaps global UIManager fonts and turns
 * off Enter on option panes, and actionDestroy undoes both.
 */
package obvatia.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.ors.CartInfo;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.diagnostics.ClientDiagnostics;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSHelpKeysGenerator;
import obvatia.swing.ABSSettings;
import obvatia.swing.ABSSettingsEvent;
import obvatia.swing.EmbeddedPanelIC;
import obvatia.swing.IToolTipEnabledForm;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Class: JGenericScanPanelORS<br>
 * 
 * Scan form for carts and packs.<br>
 */
public abstract class JGenericScanPanelORS extends JPanel implements EmbeddedPanelIC, ActionListener,
		WindowListener, KeyEventDispatcher, IToolTipEnabledForm {

	/** Resource bundle used for getting strings. */
	protected ABSResourceBundle resORS = ABSResourceBundle.getBundle("ORPack_Res");

	/**
	 * Written only through setHelpFieldActivated and read back by isHelpFieldActivated.
	 */
	private boolean helpFieldActivated = false;

	/** Parent frame. */
	protected Frame parentFrame;

	/**
	 * Hold the global UIManager fonts from before the constructor replaced them, so actionDestroy
	 * can put them back; they stay null if reading them failed.
	 */
	private Font savOptionPaneFont = null;
	private Font savButtonFont = null;

	// *********** DEFINITIONS ***********

	/** Full access mode. */
	public final static int FULL_ACCESS = 0;

	/**
	 * Scan type codes stored in currentScan and passed to openComports, closeComports and
	 * clearIDCode; clearIDCode treats any value other than CARTCODE_SCAN as the pack field.
	 */
	protected final static int CARTCODE_SCAN = 1;
	protected final static int PACKCODE_SCAN = 2;

	/**
	 * Set at the start of each scan handler, before the timer is restarted, so a timer tick clears
	 * the field that was just scanned.
	 */
	protected int currentScan = 0;

	private boolean waitingForAction = false;

	/**
	 * Starts as the device's own isScanOk result and is cleared when the server lookup throws; it
	 * decides the good or error branch.
	 */
	protected boolean scanOkCart;

	/**
	 * Starts as the device's isScanOk result and is cleared when getScanInfo or validateScanInfo
	 * fails.
	 */
	protected boolean scanOkPack;

	/** Foreground color. */
	public static final Color COLOR_FOREGROUND = new Color(250, 250, 250);

	/**
	 * Idle background, taken from IDCodePanelPack after layout, and used to reset the message area
	 * and both code panels in clearIDCode.
	 */
	protected Color savColor;

	// *********** END DEFINITIONS ***********

	/** Current user. */
	SysUserProfile currentUser;

	protected ABSGridBagPanel gridBagPanel;

	protected ABSGridBagPanel underPreviousScan1Panel;

	protected ABSGridBagPanel underPreviousScan2Panel;

	protected ABSGridBagPanel underLoadPanel;

	protected ABSGridBagPanel underAllScanPanels;

	protected JPanel innerPanelCart, innerPanelCart2;

	protected JIDCodeLabel IDCodeLabelCart;

	public JIDCodeFieldNew IDCodeFieldCart;

	protected JPanel IDCodePanelCart;

	protected JPanel contentPanel;

	protected JPanel IDCodePanelPack;

	protected JIDCodeLabel IDCodeLabelPack;

	public JIDCodeFieldNew IDCodeFieldPack;

	protected JLabel lblTime;

	protected JSortInfo sterilizationProcess;

	protected JTextPane txtMessageArea;

	protected JABSFaddingLabel titleLabel;
	protected JABSFaddingLabel titlePreviousScan1;
	protected JABSFaddingLabel titlePreviousScan2;
	protected JABSFaddingLabel titleLoad;
	protected JABSFaddingLabel titleSterilizationProcess;
	protected JABSFaddingLabel titlePack;

	protected JABSFaddingLabel msgAreaPanel;

	protected JPanel toolBar;

	private PersistentObject parentObject;

	protected String prevIDCode;

	protected ArrayList showFlagsOptions;

	protected ArrayList flagSounds;

	/**
	 * Replaced on every pack scan by getScanInfo; validateUniqueItem returns true only while it is
	 * still null.
	 */
	protected UniqueItemScanInfo uniqueItemScanInfo;

	/**
	 * Set by a cart lookup that succeeds; when the lookup throws, the assignment is skipped and
	 * the earlier cart stays here.
	 */
	protected CartInfo currentCart;

	protected long currentSterilizationProcess = -1;

	/**
	 * Delay of the clearing timer in milliseconds, read once from the server; 800 is used when
	 * reading fails.
	 */
	protected int scanMessageTime;
	protected Timer timer;

	/**
	 * While true, a timer tick stops the timer but leaves the scanned field as it is.
	 */
	protected boolean processing = false;

	/** Current form mode. */
	private int mode = 2;

	protected LabelLayout oldLabelLayout = null;

	protected boolean show;

	protected int cartNumber;

	protected int lastFocussedField = 0;

	/**
	 * Read once from the server setting; false when reading fails.
	 */
	protected boolean ssNextCartButtonAction;

	/**
	 * 
	 * @param parent
	 *            parent frame
	 * @throws Exception
	 */
	public JGenericScanPanelORS(Frame parent) throws Exception {

		this.parentFrame = parent;

		// Fonts are changed before any control is built, so the controls created below use the
		// scan fonts.
		ABSSettings.setDeliveryNoteFont();
		try {

			// The current fonts are saved before they are overridden; a failure is only logged and
			// the constructor goes on.
			savOptionPaneFont = UIManager.getFont("OptionPane.font");
			savButtonFont = UIManager.getFont("Button.font");
			UIManager.put("OptionPane.font", ABSScanSettings.OPTIONPANE_FONT);
			UIManager.put("Button.font", ABSScanSettings.IDCODE_FONT);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
		}

		// initControls must run first, because layoutControls and the savColor lookup use the
		// components it creates.
		initControls();
		layoutControls();
		prevIDCode = "";
		savColor = IDCodePanelPack.getBackground();
		txtMessageArea.setBackground(savColor);

		try {
			// Any failure, including a missing setting, falls back to 800 ms.
			scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
			scanMessageTime = 800;
		}

		try {
			ssNextCartButtonAction = ProxyAppServer.getInstance().getBooleanSettingValue(
					"NEXTCARTBUTTONACTION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			ssNextCartButtonAction = false;
		}

		// This panel is the timer's listener, so ticks arrive in actionPerformed; the delay is
		// fixed here, so a later change to the setting has no effect on this form.
		timer = new Timer(scanMessageTime, this);

		if (parent != null) {
			// Registered here and removed again in actionDestroy.
			parent.addWindowListener(this);
		}

		// Ctrl+F1 is acted on when the key is released; the event is consumed and context help
		// opens.
		addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F1 && e.isControlDown()) {
					e.consume();
					startCotnextHelp();
				}
			}
		});

		// Enter on option panes stays off until actionDestroy turns it back on.
		ABSSettings.enableEnterOnOptionPane(false);
		// Only the cart reader starts here; the pack reader starts after a good cart scan.
		openComports();
	}

	/**
	 * Action to be taken when the the code is scanned.
	 * 
	 * @param uniqueItemScanInfo
	 *            scanned item info
	 * @throws Exception
	 */
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
	}

	/**
	 * Validates a newly scanned item.
	 * 
	 * @param newUniqueItemScanInfo
	 *            scanned item info
	 * @return true if validation was successful;
	 * @throws Exception
	 */
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {

		// The argument is never examined: the result is true only when no pack item has been
		// scanned yet, and false after that.
		if (uniqueItemScanInfo == null) {
			return true;
		}

		return false;

	}

	private void startCotnextHelp() {
		MainFrame.getInstance().helpContext();
	}

	public void initializeTooltips() {
		initPO();
	}

	private void initPO() {
		// Tooltips are loaded from the dialog help file keyed by the class name without its
		// package.
		Class componentClass = JABSPresentationObject.getClassNoDollar(this.getClass());

		String className = ABSHelpKeysGenerator.getClassNameNoPackage(componentClass);

		// A NullPointerException while building tooltips is ignored, so help-field activation
		// below is still applied.
		try {
			JABSPresentationObject.createToolTips(MainFrame.getInstance().getHelpContextFileForDialogs(
					className), this);
		} catch (java.lang.NullPointerException ne) {

		}
		JABSPresentationObject.setHelpFieldActivated(ABSSettings.isShowFieldHelp(), this);

	}

	public void setHelpFieldActivated(boolean helpFieldActivated) {
		this.helpFieldActivated = helpFieldActivated;
	}

	public boolean isHelpFieldActivated() {
		return helpFieldActivated;
	}

	public ArrayList getControls() {

		// Returns only the panel's direct children, not components nested inside them.
		ArrayList controls = new ArrayList(getComponentCount());
		for (int i = 0; i < this.getComponentCount(); i++) {
			controls.add(this.getComponent(i));
		}
		return controls;
	}

	/**
	 * Custom actions at scan start.
	 */
	protected void scanStart() {

	}

	/**
	 * Custom actions at scan end.
	 */
	protected void scanEnd() {

	}

	/**
	 * Initializes form controls.
	 */
	protected void initControls() {

		// The field initializer has already run when the constructor calls this, so both
		// assignments load the same bundle.
		resORS = ABSResourceBundle.getBundle("ORPack_Res");

		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));

		IDCodeFieldPack = new JIDCodeFieldNew();
		IDCodeFieldCart = new JIDCodeFieldNew();
		// Losing focus hands reading to the other field, so moving focus between the two code
		// fields switches which reader is active.
		IDCodeFieldCart.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(final FocusEvent e) {
				IDCodeFieldCart.stopReading();
				IDCodeFieldPack.startReading();

			}

		});
		IDCodeFieldPack.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(final FocusEvent e) {
				IDCodeFieldPack.stopReading();
				IDCodeFieldCart.startReading();
			}

		});
		try {
			// Each field gets its own unique-ID configuration list for the current business unit;
			// on failure the error is reported and construction goes on without them.
			IDCodeFieldCart.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper()
					.getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(),
							7));

			IDCodeFieldPack.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper()
					.getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(),
							6));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		// Each reader's scan events are sent to the handler for its step of the cycle.
		IDCodeFieldCart.setScanConsumer(e -> {
			scanPerformedCart(e);
		});
		IDCodeFieldPack.setScanConsumer(e -> scanPerformedPack(e));

		IDCodeLabelCart = new JIDCodeLabel();
		IDCodeLabelCart.setText(resORS.getString("lblCartIdCode"));
		IDCodeLabelCart.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		innerPanelCart = new JPanel();
		innerPanelCart.setOpaque(false);
		innerPanelCart.add(IDCodeLabelCart);
		innerPanelCart.add(IDCodeFieldCart);
		IDCodePanelCart = new JPanel();
		IDCodePanelCart.setLayout(new BorderLayout());
		IDCodePanelCart.add(innerPanelCart, BorderLayout.WEST);

		underPreviousScan1Panel = new ABSGridBagPanel();

		underPreviousScan2Panel = new ABSGridBagPanel();

		underLoadPanel = new ABSGridBagPanel();

		underAllScanPanels = new ABSGridBagPanel();

		txtMessageArea = new JTextPane();
		txtMessageArea.setEditable(false);
		txtMessageArea.setFont(ABSScanSettings.MESSAGE_FONT);

		// Centred, bold paragraph attributes in the message font are applied to the whole message
		// pane, replacing any that were there.
		SimpleAttributeSet set = new SimpleAttributeSet(txtMessageArea.getCharacterAttributes());
		txtMessageArea.getStyledDocument();

		StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
		StyleConstants.setBold(set, true);
		StyleConstants.setFontFamily(set, ABSScanSettings.MESSAGE_FONT.getFamily());
		StyleConstants.setFontSize(set, ABSScanSettings.MESSAGE_FONT.getSize());
		StyleConstants.setSpaceAbove(set, 10f);

		txtMessageArea.setParagraphAttributes(set, true);

		titlePreviousScan1 = new JABSFaddingLabel();
		titlePreviousScan1.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		titlePreviousScan1.setText(resORS.getString("titlePreviousScan_Text"));

		titlePreviousScan2 = new JABSFaddingLabel();
		titlePreviousScan2.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		titlePreviousScan2.setText(resORS.getString("titlePreviousScan_Text"));

		titleLoad = new JABSFaddingLabel();
		titleLoad.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		titleLoad.setText(resORS.getString("titleLoad"));

		titleSterilizationProcess = new JABSFaddingLabel();
		titleSterilizationProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		titleSterilizationProcess.setText(resORS.getString("titleSterilizationProcess"));

		sterilizationProcess = new JSortInfo();

		titlePack = new JABSFaddingLabel();
		titlePack.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		titlePack.setText(resORS.getString("titlePack"));

		IDCodeLabelPack = new JIDCodeLabel();
		// Unlike the cart label, this label gets no text here.
		IDCodeLabelPack.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		IDCodePanelPack = new JPanel();
		IDCodePanelPack.setLayout(new BorderLayout());
		innerPanelCart2 = new JPanel();
		innerPanelCart2.setOpaque(false);
		innerPanelCart2.add(IDCodeLabelPack);
		innerPanelCart2.add(IDCodeFieldPack);

		IDCodePanelPack.add(innerPanelCart2, BorderLayout.WEST);

		gridBagPanel = new ABSGridBagPanel();

		toolBar = new JPanel();
		// Because GridLayout has a fixed row count of 1, its column count follows the number of
		// components added, so addToToolBar always grows a single row.
		toolBar.setLayout(new GridLayout(1, 7, 3, 1));
	}

	/**
	 * Runs jbInit first so subclass controls exist, then fills the grid and wraps it in
	 * contentPanel, which layoutControls adds to the form.
	 */
	protected void jbInitContentPanel() {

		// Step 0 Option

		jbInit();

		// Step 1 current on load
		int lineNo = 1;
		// lineNo goes up by 6 after the blocks that span 6 rows and by 1 otherwise, which gives
		// rows 1, 7, 13, 14, 15, 16 and 22 for the successive blocks.
		gridBagPanel.addFilledComponent(titlePreviousScan1, lineNo, 1, 1, 1, 2);
		gridBagPanel.addFilledComponent(titleLoad, lineNo, 2, 1, 1, 2);
		lineNo += 6;

		gridBagPanel.addFilledComponent(underLoadPanel, lineNo, 2, 1, 6, 3);
		gridBagPanel.addFilledComponent(underPreviousScan1Panel, lineNo, 1, 1, 6,
				3);
		lineNo += 6;

		// Step 2
		gridBagPanel.addFilledComponent(titlePack, lineNo, 1, 2, 1, 2);
		lineNo++;
		// The header holds the cart panel. The pack panel is placed here in the grid.
		gridBagPanel.addFilledComponent(IDCodePanelPack, lineNo, 1, 2, 1, 2);
		lineNo++;

		// Step 3 History and Sterilization Process
		gridBagPanel.addFilledComponent(titlePreviousScan2, lineNo, 1, 1, 1, 2);
		gridBagPanel.addFilledComponent(titleSterilizationProcess, lineNo, 2, 1, 1, 2);

		lineNo++;

		gridBagPanel.addFilledComponent(underPreviousScan2Panel, lineNo, 1, 1, 6,
				3);
		gridBagPanel.addFilledComponent(sterilizationProcess, lineNo, 2, 1, 6, 1);

		lineNo += 6;

		gridBagPanel.addFilledComponent(underAllScanPanels, lineNo, 1, 2, 6, 1);

		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		// Placed at NORTH, the grid keeps its preferred height instead of stretching to fill the
		// centre.
		contentPanel.add(gridBagPanel, BorderLayout.NORTH);
	}

	/**
	 * Initializes controls. Used to initialize controls defined on the
	 * specific class. This method is used to minimize overwritten methods.
	 */
	protected void jbInit() {

	}

	/**
	 * Builds the form.
	 */
	protected void layoutControls() {

		// The header holds the cart panel; the pack panel is placed in the grid.
		JPanel headerPanel = getHeaderPanel();

		// com devices
		addComDevicesPanel();

		// Equal minimum, maximum and preferred heights of 100 keep the message strip at a fixed
		// height while its width can change.
		msgAreaPanel = new JABSFaddingLabel();
		msgAreaPanel.setMinimumSize(new Dimension(10, 100));
		msgAreaPanel.setMaximumSize(new Dimension(5000, 100));
		msgAreaPanel.setPreferredSize(new Dimension(700, 100));
		msgAreaPanel.setLayout(new BorderLayout());
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.NORTH);
		msgAreaPanel.add(txtMessageArea, BorderLayout.CENTER);
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.SOUTH);

		JPanel footerPanel = new JPanel();
		footerPanel.setLayout(new BorderLayout());
		footerPanel.add(msgAreaPanel, BorderLayout.CENTER);
		footerPanel.add(toolBar, BorderLayout.SOUTH);

		// contentPanel is created here, so this call must come before it is added below.
		jbInitContentPanel();

		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
		add(footerPanel, BorderLayout.SOUTH);

	}

	/**
	 * Releases resources in a safe manner.
	 * 
	 * @return true if programming controls can release safely the resources
	 */
	public boolean actionDestroy() {
		// Teardown order: detach from the frame, restore the global fonts, stop both readers, shut
		// the fields down, turn Enter on option panes back on, then return what actionClose
		// returns, which is true here.
		if (parentFrame != null) {
			parentFrame.removeWindowListener(this);
		}

		UIManager.put("OptionPane.font", savOptionPaneFont);
		UIManager.put("Button.font", savButtonFont);
		ABSSettings.setDefaultFont();
		closeComports();

		// tear down the scanners
		if (IDCodeFieldCart != null) {
			IDCodeFieldCart.shutdown();
		}
		if (IDCodeFieldPack != null) {
			IDCodeFieldPack.shutdown();
		}

		ABSSettings.enableEnterOnOptionPane(true);

		return actionClose();
	}

	/**
	 * Closes any device connected to the computer.
	 */
	public void closeComports() {

		// Stops both readers whichever one is active.
		closeComports(CARTCODE_SCAN);
		closeComports(PACKCODE_SCAN);

	}

	public void closeComports(int scanType) {
		// The default font is set again on every call, so closeComports() sets it three times.
		ABSSettings.setDefaultFont();
		try {
			// Both communication types stop the given field's reader; other scanType values do
			// nothing, and errors are reported rather than thrown.
			if (isTCPIPCommunication()) {
				if (scanType == CARTCODE_SCAN) {
					IDCodeFieldCart.stopReading();
				} else if (scanType == PACKCODE_SCAN) {
					IDCodeFieldPack.stopReading();
				}
			} else {
				if (scanType == CARTCODE_SCAN) {
					IDCodeFieldCart.stopReading();
				} else if (scanType == PACKCODE_SCAN) {
					IDCodeFieldPack.stopReading();
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

	}

	/**
	 * Opens any device connected to the computer.
	 * 
	 * @throws Exception
	 */
	public void openComports() throws Exception {
		openComports(CARTCODE_SCAN);
	}

	public void openComports(int scanType) throws Exception {
		ABSSettings.setDeliveryNoteFont();

		// Values other than the two scan codes only change the font.
		if (scanType == CARTCODE_SCAN) {
			IDCodeFieldCart.startReading();
		} else if (scanType == PACKCODE_SCAN) {
			IDCodeFieldPack.startReading();
		}
	}

	/**
	 * Returns header panel for the scan form.
	 * 
	 * @return header panel
	 */
	protected JPanel getHeaderPanel() {
		// Title on top, cart code panel in the centre, and an optional subclass component on the
		// right.
		JPanel hPanel = new JPanel();
		hPanel.setLayout(new BorderLayout());
		hPanel.add(titleLabel, BorderLayout.NORTH);
		hPanel.add(IDCodePanelCart, BorderLayout.CENTER);
		Component rigthComponent = getComponentNextToIdCode();
		if (rigthComponent != null) {
			hPanel.add(rigthComponent, BorderLayout.EAST);
		}
		return hPanel;
	}

	/**
	 * Hook for subclasses; with null, getHeaderPanel adds nothing on the right.
	 */
	protected Component getComponentNextToIdCode() {
		return null;
	}

	protected void addComDevicesPanel() {
		JPanel local = new JPanel(new BorderLayout());
		// The pack field's COM devices panel is shown at the right edge of the title label.
		local.add(IDCodeFieldPack.getCOMDevicesPanel(), BorderLayout.EAST);
		local.setOpaque(false);
		titleLabel.add(local, BorderLayout.EAST);
	}

	/**
	 * Processes an exception thrown during scan operation.
	 * 
	 * @param thr
	 *            throwable
	 * @param se
	 *            scan event
	 * @return true if exception was successfully treated
	 */
	protected boolean processException2(Throwable thr, final ScanEvent se) {
		// Used for pack scan failures: a ServerArchipelException is shown with its raw message
		// here, whereas processException1 translates known codes. Every path logs the error and
		// returns true.
		if (thr instanceof NoDataFoundException) {
			txtMessageArea.setText(resORS.getString("txtIDCodeNotFound"));
		} else if (thr instanceof ServerArchipelException) {
			txtMessageArea.setText(thr.getMessage());
		} else if (thr instanceof RemoteException) {
			txtMessageArea.setText(resORS.getString("txtServerNotResponding"));
		} else {
			txtMessageArea.setText(thr.getMessage() != null ? thr.getMessage() : thr.toString());
		}
		ExceptionHandler.handleWithLogOnly(thr, "Scan ORS Dialog ");

		return true; // processed
	}

	protected boolean processException1(Throwable thr, final ScanEvent se) {
		// Used for cart lookup failures. Known server codes map to bundle texts, so "noCart" shows
		// txtNoCart; an unknown code leaves message as "" and the message area is blanked.
		if (thr instanceof ServerArchipelException) {
			String message = "";
			if ("otherPlant".equals(thr.getMessage())) {
				message = resORS.getString("txtOtherPlant");
			} else if ("cartNoAvailable".equals(thr.getMessage())) {
				message = resORS.getString("txtCartNoAvailable");
			} else if ("noIDCode".equals(thr.getMessage())) {
				message = resORS.getString("txtIDCodeNotFound");
			} else if ("noCart".equals(thr.getMessage())) {
				message = resORS.getString("txtNoCart");
			} else if ("packNotCooledDown".equals(thr.getMessage())) {
				message = resORS.getString("packNotCooledDown");

			}
			txtMessageArea.setText(message);
		} else if (thr instanceof RemoteException) {
			txtMessageArea.setText(resORS.getString("txtServerNotResponding"));
		} else {
			txtMessageArea.setText(thr.getMessage() != null ? thr.getMessage() : thr.toString());
		}
		ExceptionHandler.handleWithLogOnly(thr, "Scan ORS Dialog ");

		return true; // processed

	}

	/**
	 * Implements ActionListener.
	 * 
	 * @param e
	 *            action event
	 */
	public synchronized void actionPerformed(ActionEvent e) {

		// A Swing Timer repeats by default, so it is stopped on the first tick; because this
		// method and both scan handlers share the panel's monitor, a tick waits until a running
		// scan handler finishes.
		if (e.getSource() == timer) {
			if (timer.isRunning()) {
				timer.stop();
			}
			if (!processing) {

				clearIDCode(currentScan);
			}
		}
			
	}

	// WindowListener

	public void windowOpened(WindowEvent e) {

	}

	public void windowClosing(WindowEvent e) {

	}

	public void windowClosed(WindowEvent e) {

	}

	public void windowIconified(WindowEvent e) {

	}

	public void windowDeiconified(WindowEvent e) {

	}

	public void windowActivated(WindowEvent e) {

	}

	public void windowDeactivated(WindowEvent e) {

	}

	/**
	 * {@inheritDoc}
	 */
	public boolean actionClose() {

		return true;
	}

	/**
	 * Clears the ID code field of the given scan type.
	 */
	protected void clearIDCode(int fieldType) {

		// Turns off all scan signal lights and resets the message colour, whichever field is
		// cleared.
		txtMessageArea.setBackground(savColor);
		ABSSettings.sendEventSignalLightScanALLOff();

		// Requesting focus can fire the focus listeners from initControls, which switch the active
		// reader; the matching scanEnd hook runs last.
		if (fieldType == CARTCODE_SCAN) {
			IDCodeFieldCart.setEditable(true);
			IDCodePanelCart.setBackground(savColor);
			IDCodeFieldCart.setText("");
			IDCodeFieldCart.requestFocus();
			scanEndCart();
		} else {
			IDCodeFieldPack.setEditable(true);
			IDCodePanelPack.setBackground(savColor);
			IDCodeFieldPack.setText("");
			IDCodeFieldPack.requestFocus();
			scanEndPack();
		}
	}

	/**
	 * Disables enter anytime to be pressed.
	 * 
	 * @param e
	 *            key event
	 * @return false, thus allowing normal processing, except enter when text
	 *         fields are disabled
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Enter is swallowed only while the pack field is not editable; every other key, and Enter
		// when the field is editable, is processed normally.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (!IDCodeFieldPack.isEditable()) {
				return true; // enter is swallowed
			}
		}
		return false; // other keys have normal processing
	}

	/**
	 * Checks if any scanning device is attached and if the communication method
	 * is TCP/IP.
	 * 
	 * @return true if internal scanner is attached
	 */
	protected boolean isTCPIPCommunication() {

		// True only when a multi-read scanner is attached and the workstation has a non-empty IP
		// address and a non-zero port; any exception is reported and gives false.
		Workstation ws = null;
		try {
			ws = ABSSettings.getWorkstationSettings();
			boolean isMultiReadScannerAttached = ABSSettings.getWorkstationSettings()
					.isMultiReadScannerAttached();
			if (!isMultiReadScannerAttached) {
				return false;
			}

			if (ws.getIPAddress() == null || ws.getIPAddress().equals("") || ws.getPortNumber() == 0) {
				return false;
			} else {

				return true;

			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

	}

	/**
	 * Sets the title of the form.
	 * 
	 * @param title
	 *            title
	 */
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * getTitle
	 * 
	 * @return String
	 */
	public String getTitle() {
		return titleLabel.getText();
	}

	protected void addToToolBar(Component comp) {
		toolBar.add(comp);
	}

	protected void removeFromToolBar(Component comp) {
		toolBar.remove(comp);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean cleanUpAllComponents() {
		// Components are removed only once the panel has been detached from its parent; otherwise
		// nothing changes and false is returned.
		if (getParent() == null) {

			removeAll();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void parentTabSelected() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void setParentTabbedPane(JTabbedPane tabPane, int index) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectParentTab() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void displayCounter() {

	}

	/**
	 * {@inheritDoc}
	 */
	public void setFocusFields() {

	}

	/**
	 * {@inheritDoc}
	 */
	public JABSTablePanel getTableToExport() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setParentObject(PersistentObject parent) {
		this.parentObject = parent;
	}

	/**
	 * {@inheritDoc}
	 */
	public PersistentObject getParentObject() {
		return this.parentObject;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getAccessLevel() {
		// only full access
		return FULL_ACCESS;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAccessLevel(int i) {
		// Any level other than FULL_ACCESS (0) is refused with an exception.
		if (i != 0) {
			throw new UnsupportedOperationException("Scan forms cannot have READONLY access !");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * {@inheritDoc}
	 */
	public void settingChanged(ABSSettingsEvent sev) {

	}

	private void enableIDCodeFields(boolean enable) {

		// Toggles editing on both code fields together.
		IDCodeFieldCart.setEditable(enable);
		IDCodeFieldPack.setEditable(enable);

	}

	protected synchronized void scanPerformedCart(ScanEvent se) {

		// A new scan first clears the previous message text.
		try {
			txtMessageArea.setText("");
			currentScan = CARTCODE_SCAN;
			scanOkCart = se.isScanOk();
			// When the hook refuses, the return still runs the finally block; the timer was not
			// restarted, so the field is cleared right away.
			if (!scanStartCart()) {
				return;
			}

			try {

				// The lookup runs even when the device reported a bad read; a thrown exception is
				// shown through processException1 and marks the scan failed.
				currentCart = getCartByIDCodeOrNumberCheck(se.getIDCode());

			} catch (Exception e) {
				processException1(e, se);
				scanOkCart = false;
			}
			if (scanOkCart) {
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
				IDCodePanelCart.setBackground(ABSScanSettings.COLOR_OK);
				txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);

				// Hook for the subclass, called only on a good cart scan.
				mapScanInfoToScreen(CARTCODE_SCAN);

				titlePreviousScan1.setText(resORS.getString("titlePreviousScan_Text") + se.getIDCode());

				try {
					// A good cart scan starts the pack reader for the second step; a failure to
					// start it is reported, and the cart result stands.
					openComports(PACKCODE_SCAN);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}

			} else {
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
				IDCodePanelCart.setBackground(ABSScanSettings.COLOR_ERROR);

				txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
				// When the device itself reported the failure, its error text replaces any lookup
				// message.
				if (!se.isScanOk()) {
					txtMessageArea.setText(se.getErrorMessage());
				}
			}
			// Starts the countdown after which actionPerformed clears the cart field.
			timer.restart();

		} finally {
			// The timer is not running here only when the handler returned early or threw before
			// restart, and in that case the field is cleared at once.
			if (!timer.isRunning()) {
				clearIDCode(CARTCODE_SCAN);
			}
		}
	}

	/**
	 * Hook run before the lookup; returning false abandons the scan and clears the cart field
	 * immediately.
	 */
	protected boolean scanStartCart() {
		return true;

	}

	/**
	 * Hook called from clearIDCode after the cart field is reset.
	 */
	protected void scanEndCart() {

	}

	protected synchronized void scanPerformedPack(ScanEvent se) {

		// beginTime feeds the footer line of the scan log; the formatter stamps each numbered log
		// step.
		long beginTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		try {
			// The flag is read once per scan, so every log line of one scan follows the same
			// setting.
			boolean isScansLoggingEnabled = ClientDiagnostics.isScansLoggingEnabled();

			if (isScansLoggingEnabled) {
				ExceptionHandler.addToLog(ABSUtil._getHeaderForExtralogging(se.getIDCode()));
			}
			txtMessageArea.setText("");
			currentScan = PACKCODE_SCAN;
			scanOkPack = se.isScanOk();
			if (!scanStartPack()) {
				return;
			}

			try {
				if (isScansLoggingEnabled) {
					ExceptionHandler.addToLog("2. BEFORE GET SCAN INFO " + se.getIDCode() + " TIME: "
							+ formatter.format(new java.sql.Date(System.currentTimeMillis())));
				}
				// Replaces the previous pack result even when validation fails afterwards.
				uniqueItemScanInfo = getScanInfo(se.getIDCode(), PACKCODE_SCAN);

				if (isScansLoggingEnabled) {
					ExceptionHandler.addToLog("3. AFTER GET SCAN INFO " + se.getIDCode() + " TIME: "
							+ formatter.format(new java.sql.Date(System.currentTimeMillis())));

					ExceptionHandler.addToLog("4. BEFORE VALIDATE ITEM " + se.getIDCode() + " TIME: "
							+ formatter.format(new java.sql.Date(System.currentTimeMillis())));
				}

				// A false result fails the scan without any message from this class; the subclass
				// must set one.
				if (!validateScanInfo()) {
					scanOkPack = false;
				}

				if (isScansLoggingEnabled) {
					ExceptionHandler.addToLog("5. AFTER VALIDATE ITEM " + se.getIDCode() + " TIME: "
							+ formatter.format(new java.sql.Date(System.currentTimeMillis())));
				}

			} catch (Exception e) {
				processException2(e, se);
				scanOkPack = false;
			}
			if (scanOkPack) {
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
				IDCodePanelPack.setBackground(ABSScanSettings.COLOR_OK);
				txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);

				txtMessageArea.setText(resORS.getString("msgScanOK"));

				// Feedback and screen mapping happen before processScan, so the user sees a good
				// scan even if processing then fails.
				mapScanInfoToScreen(PACKCODE_SCAN);

				try {
					if (isScansLoggingEnabled) {

						ExceptionHandler.addToLog("6. BEFORE PROCESS SCAN " + se.getIDCode() + " TIME: "
								+ formatter.format(new java.sql.Date(System.currentTimeMillis())));
					}

					// An exception here is reported but does not change the scan to failed, and
					// the cart reader is still restarted.
					processScan();

					if (isScansLoggingEnabled) {
						ExceptionHandler.addToLog("7. AFTER PROCESS SCAN " + se.getIDCode() + " TIME: "
								+ formatter.format(new java.sql.Date(System.currentTimeMillis())));
					}
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}

				try {
					// Finishes the cycle by handing reading back to the cart field.
					openComports(CARTCODE_SCAN);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}

			} else {
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
				IDCodePanelPack.setBackground(ABSScanSettings.COLOR_ERROR);

				txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
				if (!se.isScanOk()) {
					txtMessageArea.setText(se.getErrorMessage());
				}
			}

			// Skipped when scanStartPack refused the scan, because that return leaves before this
			// point.
			if (isScansLoggingEnabled) {
				ExceptionHandler.addToLog(ABSUtil._getFooterForExtralogging(se.getIDCode(), beginTime));
			}

			timer.restart();

		} finally {
			// Same rule as the cart handler: when no countdown is running, the pack field is
			// cleared at once.
			if (!timer.isRunning()) {
				clearIDCode(PACKCODE_SCAN);
			}
		}
	}

	protected CartInfo getCartByIDCodeOrNumberCheck(String IDCode) throws Exception {

		CartInfo cartInfo = null;

		// Delegates straight to the server's ORS manager; exceptions reach scanPerformedCart,
		// which passes them to processException1.
		cartInfo = ProxyAppServer.getInstance().getOrsMgr().getCartByIDCodeOrNumberCheck(IDCode);

		return cartInfo;
	}

	/**
	 * Hook run before getScanInfo; returning false abandons the scan with no logging footer and
	 * clears the pack field at once.
	 */
	protected boolean scanStartPack() {
		return true;

	}

	/**
	 * Hook called from clearIDCode after the pack field is reset.
	 */
	protected void scanEndPack() {

	}

	/**
	 * Called by scanPerformedPack with PACKCODE_SCAN; a thrown exception marks the scan failed and
	 * is shown through processException2.
	 */
	protected abstract UniqueItemScanInfo getScanInfo(String IDCode, int scanType) throws Exception;

	/**
	 * If the scan is Good this is the place to map informmation on the screen.
	 */
	protected abstract void mapScanInfoToScreen(int scanType);

	/**
	 * Runs only after a good pack scan and after mapScanInfoToScreen; exceptions are reported
	 * without undoing the good result.
	 */
	protected abstract void processScan() throws Exception;

	// additional validations of the scanned item
	protected abstract boolean validateScanInfo();

};
