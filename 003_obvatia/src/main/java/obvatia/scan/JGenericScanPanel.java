package obvatia.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.PrintLabelPreviewDialog;
import obvatia.forms.scan.JRepairPane;
import obvatia.forms.scan.JResidualValue;
import obvatia.forms.scan.OutScanForm;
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
import obvatia.ts.pwb.DialogImageViewerAndRecorder;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Class: JGenericScanPanel<br>
 * 
 * Base of the scan forms that scan one ID code at a time (inscan, outscan, repair, ...). The ID
 * code field hands every scan to scanPerformed, which looks the item up (getUniqueItemForScan),
 * validates it (validateUniqueItem), shows and confirms its flags, and saves the scan
 * (processScan). The form type (dialogType) is the scan type the server is asked with.<br>
 */
public abstract class JGenericScanPanel extends JPanel implements EmbeddedPanelIC, ActionListener,
		IToolTipEnabledForm {

	/** Resource bundle used for getting strings. */
	protected ABSResourceBundle resScan = ABSResourceBundle.getBundle("Scan_Res");

	private boolean helpFieldActivated = false;

	/** Parent frame. */
	protected Frame parentFrame;

	private Font savOptionPaneFont = null;
	private Font savButtonFont = null;

	/** Full access mode. */
	public final static int FULL_ACCESS = 0;

	/** Scan type of the form, handed to the server with every scan. */
	protected int dialogType;

	/** True when the good scans are counted in countInfo. */
	protected boolean countScans = true;

	/** Day and batch counters of this workstation for the scan type. */
	protected CountInfo countInfo;

	protected JIDCodeLabel IDCodeLabel;

	public JIDCodeFieldNew IDCodeField;

	protected JPanel IDCodePanel;

	protected JPanel contentPanel;

	protected JTextPane txtMessageArea;

	protected JABSFaddingLabel titleLabel;

	protected JABSFaddingLabel titlePreviousScan;

	protected JABSFaddingLabel msgAreaPanel;

	protected JPanel toolBar;

	protected JLabel lblTime;

	protected java.awt.Color savColor;

	private PersistentObject parentObject;

	protected String prevIDCode;

	protected ArrayList showFlagsOptions;

	protected ArrayList flagSounds;

	protected JConfirmFlagPane confirmFlagPane;

	protected JMessageFlagPane messageFlagPane;

	/** Item of the scan in progress, or of the last good scan. */
	protected UniqueItemScanInfo uniqueItemScanInfo;

	/** Item of the last good scan. */
	protected UniqueItemScanInfo lastItemScanned;

	protected int scanMessageTime;
	protected Timer timer;

	protected boolean processing = false;

	/** Current form mode. */
	private int mode = 2;

	protected LabelLayout oldLabelLayout = null;

	/** True when the label preview is shown, that is when the layout changed since the last print. */
	protected boolean show;

	/** Delivery load the scans are loaded into. */
	protected DeliveryLoadInfo deliveryLoadInfo = new DeliveryLoadInfo();

	/** Pick list the scans belong to, -1 for none. */
	protected long pickListID = -1;

	/** True for an inscan without batches; set by InScanForm. */
	protected boolean isNormalInscan = false;

	/** Sterilization date given for the items of a cleanroom batch. */
	protected Date sterilizationDate;

	/** Value of the USEURICODE setting: 1 makes the ID code field read URI codes. */
	protected int settingUseURIcode;

	/** Date of the scans: the inscan date, the outscan date or the lot delivery date. */
	private Date scanDate = new Date(System.currentTimeMillis());

	/**
	 * 
	 * @param parent
	 *            parent frame
	 * @param dialogType
	 *            scan type of the form
	 * @throws Exception
	 */
	public JGenericScanPanel(Frame parent, int dialogType) throws Exception {

		this.parentFrame = parent;
		this.dialogType = dialogType;

		ABSSettings.setDeliveryNoteFont();
		try {
			// Saved so that actionDestroy can put back the fonts of every other dialog.
			savOptionPaneFont = UIManager.getFont("OptionPane.font");
			savButtonFont = UIManager.getFont("Button.font");
			UIManager.put("OptionPane.font", ABSScanSettings.OPTIONPANE_FONT);
			UIManager.put("Button.font", ABSScanSettings.IDCODE_FONT);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
		}
		try {
			settingUseURIcode = ProxyAppServer.getInstance().getIntegerSettingValue("USEURICODE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
			settingUseURIcode = 0;
		}

		initControls();
		layoutControls();
		prevIDCode = "";
		savColor = IDCodePanel.getBackground();
		txtMessageArea.setBackground(savColor);

		try {
			scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
			scanMessageTime = 800;
		}
		// When the timer fires, actionPerformed clears the result of the last scan.
		timer = new Timer(scanMessageTime, this);

		initializeCountInfo();
		try {
			showFlagsOptions = ProxyAppServer.getInstance().getScanMgr().getShowFlagsPerDialog(dialogType);
			flagSounds = ProxyAppServer.getInstance().getScanMgr().getFlagSoundsForDialog(dialogType);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		if (showFlagsOptions == null) {
			showFlagsOptions = new ArrayList();
		}
		if (flagSounds == null) {
			flagSounds = new ArrayList();
		}
		confirmFlagPane = new JConfirmFlagPane(parent, showFlagsOptions, flagSounds);
		messageFlagPane = new JMessageFlagPane(parent, showFlagsOptions, flagSounds);

		addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F1 && e.isControlDown()) {
					e.consume();
					MainFrame.getInstance().helpContext();
				}
			}
		});

		// Enter on option panes stays disabled while this form is alive; actionDestroy enables it.
		// The ID code field reads from the workstation's devices from its creation on; forms that
		// must not read yet stop it with closeComports.
		ABSSettings.enableEnterOnOptionPane(false);
	}

	/**
	 * Reads the counters of this workstation for the form's scan type. Without them the counting
	 * starts from zero.
	 */
	public void initializeCountInfo() {
		try {
			countInfo = ProxyAppServer.getInstance().getConfigurationMgr()
					.getCountInfo(ABSSettings.getWorkstationSettings().getID(), dialogType);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
		}
		if (countInfo == null) {
			countInfo = new CountInfo();
		}
	}

	/**
	 * Counts one good scan and stores the counters.
	 */
	public void incrementCountInfo() {
		countInfo.setDayTotal(countInfo.getDayTotal() + 1);
		countInfo.setBatchTotal(countInfo.getBatchTotal() + 1);
		try {
			ProxyAppServer.getInstance().getConfigurationMgr().updateCountInfo(countInfo);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Cannot save count info!");
		}
	}

	/**
	 * Creates the ID code field. InScanForm creates a URI code field instead.
	 */
	protected void createScanIDCodeField() {
		IDCodeField = new JIDCodeFieldNew();
	}

	/**
	 * Initializes form controls.
	 */
	protected void initControls() {
		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		titleLabel.setLayout(new BorderLayout());

		createScanIDCodeField();
		IDCodeField.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		IDCodeField.setFont(ABSScanSettings.IDCODE_FONT);
		// Every scan of the field goes to scanPerformed, which subclasses override.
		IDCodeField.setScanConsumer(e -> scanPerformed(e));
		try {
			IDCodeField.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper()
					.getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 1));
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
		}

		IDCodeLabel = new JIDCodeLabel();
		IDCodeLabel.setText(resScan.getString("lblIDCode"));

		JPanel innerPanel = new JPanel();
		innerPanel.setOpaque(false);
		innerPanel.add(IDCodeLabel);
		innerPanel.add(IDCodeField);
		IDCodePanel = new JPanel();
		IDCodePanel.setLayout(new BorderLayout());
		IDCodePanel.add(innerPanel, BorderLayout.WEST);

		txtMessageArea = new JTextPane();
		txtMessageArea.setEditable(false);
		txtMessageArea.setFont(ABSScanSettings.MESSAGE_FONT);
		SimpleAttributeSet set = new SimpleAttributeSet(txtMessageArea.getCharacterAttributes());
		StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
		StyleConstants.setBold(set, true);
		StyleConstants.setFontFamily(set, ABSScanSettings.MESSAGE_FONT.getFamily());
		StyleConstants.setFontSize(set, ABSScanSettings.MESSAGE_FONT.getSize());
		txtMessageArea.setParagraphAttributes(set, true);

		titlePreviousScan = new JABSFaddingLabel();
		titlePreviousScan.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		titlePreviousScan.setText(resScan.getString("titlePreviousScan_Text"));

		lblTime = new JLabel();

		contentPanel = new JPanel();

		toolBar = new JPanel();
		toolBar.setLayout(new GridLayout(1, 0, 3, 1));
	}

	/**
	 * Builds the form: title and ID code on top, the subclass's content panel in the middle, the
	 * message area and the tool bar at the bottom.
	 */
	protected void layoutControls() {
		JPanel headerPanel = getHeaderPanel();
		addComDevicesPanel();

		msgAreaPanel = new JABSFaddingLabel();
		msgAreaPanel.setMinimumSize(new Dimension(10, 100));
		msgAreaPanel.setPreferredSize(new Dimension(700, 100));
		msgAreaPanel.setLayout(new BorderLayout());
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.NORTH);
		msgAreaPanel.add(txtMessageArea, BorderLayout.CENTER);
		msgAreaPanel.add(lblTime, BorderLayout.SOUTH);

		JPanel footerPanel = new JPanel();
		footerPanel.setLayout(new BorderLayout());
		footerPanel.add(msgAreaPanel, BorderLayout.CENTER);
		footerPanel.add(toolBar, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
		add(footerPanel, BorderLayout.SOUTH);
	}

	/**
	 * Returns header panel for the scan form.
	 */
	protected JPanel getHeaderPanel() {
		JPanel hPanel = new JPanel();
		hPanel.setLayout(new BorderLayout());
		hPanel.add(titleLabel, BorderLayout.NORTH);
		hPanel.add(IDCodePanel, BorderLayout.CENTER);
		Component rigthComponent = getComponentNextToIdCode();
		if (rigthComponent != null) {
			hPanel.add(rigthComponent, BorderLayout.EAST);
		}
		return hPanel;
	}

	protected Component getComponentNextToIdCode() {
		return null;
	}

	/**
	 * Shows the devices the ID code field reads from at the right of the title.
	 */
	protected void addComDevicesPanel() {
		JPanel local = new JPanel(new BorderLayout());
		local.add(IDCodeField.getCOMDevicesPanel(), BorderLayout.EAST);
		local.setOpaque(false);
		titleLabel.add(local, BorderLayout.EAST);
	}

	protected void addToToolBar(Component comp) {
		toolBar.add(comp);
	}

	/**
	 * Disables the buttons of the tool bar until the next scan enables them.
	 */
	protected void disableBottomToolBar() {
		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			toolBar.getComponent(i).setEnabled(false);
		}
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public String getTitle() {
		return titleLabel.getText();
	}

	/**
	 * Returns the form's dialog code (DIALOGS.CODE, which its print configurations key on): the class name without J, Form or Table.
	 */
	public String getFormName() {
		return getClass().getSimpleName().replaceFirst("^J(?=[A-Z])", "").replaceFirst("(Form|Table)$", "");
	}

	public Frame getParentFrame() {
		return parentFrame;
	}

	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	public void setCountScans(boolean countScans) {
		this.countScans = countScans;
	}

	public Date getDateForInscan() {
		return scanDate;
	}

	public void setDateForInscan(Date date) {
		scanDate = date;
	}

	/** Sets the date of the scans of an outscan form; read through getDateForInscan. */
	public void setOutscanDate(Date date) {
		scanDate = date;
	}

	/** Sets the date of the scans of a lot delivery form; read through getDateForInscan. */
	public void setLotDeliveryDate(Date date) {
		scanDate = date;
	}

	public String getDatabaseCode() {
		return ProxyAppServer.getInstance().getDatabaseCode();
	}

	/**
	 * True when the plant has the INTERNALCALC module and ID codes are unique over all business
	 * units (setting OVERALLUNIQUEGARMENTID).
	 */
	protected boolean hasInternalcalcAndOverallUnique() {
		try {
			return ProxyAppServer.getInstance().hasModuleForCurrentPlant("INTERNALCALC")
					&& ProxyAppServer.getInstance().getBooleanSettingValue("OVERALLUNIQUEGARMENTID");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
			return false;
		}
	}

	/**
	 * Value of the USETREATMENTCHECK setting, 0 when it cannot be read.
	 */
	protected int getUseTreatmentCheck() {
		try {
			return ProxyAppServer.getInstance().getIntegerSettingValue("USETREATMENTCHECK");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
			return 0;
		}
	}

	/**
	 * True when the workstation reads UHF tags one at a time in the ID code field: a tag read once
	 * must then be forgotten, so that it can be scanned again.
	 */
	protected boolean isUHFSingleRead() {
		try {
			ArrayList readers = ABSSettings.getWorkstationSettings().getWorkstationUHFReaders();
			return readers != null && !readers.isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reloads the item of an ID code for the outscan, after the route or customer of the scan
	 * changed.
	 */
	protected UniqueItemScanInfo getUniqueItemForOutScanExtra(String IDCode) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(-1L, -1L, IDCode, dialogType,
				ABSUtil.fromDateToLong(getDateForInscan()), pickListID, deliveryLoadInfo.getDeliveryLoadID());
	}

	/**
	 * Returns the item of the scanned ID code.
	 */
	public UniqueItemScanInfo getUniqueItemForScan(ScanEvent se) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(-1L, -1L, se.getIDCode(),
				dialogType, ABSUtil.fromDateToLong(getDateForInscan()), pickListID, deliveryLoadInfo.getDeliveryLoadID());
	}

	/**
	 * Throws when the item belongs to another business unit than the current one.
	 */
	protected void validateCurrentBusinessUnit(UniqueItemScanInfo uisi) throws ScanException {
		if (uisi != null && uisi.getBusinessUnitID() > 0
				&& uisi.getBusinessUnitID() != ABSSettings.getCurrentBusinessUnit().getID()) {
			throw new ScanException(resScan.getString("msgOtherBusinessUnit"));
		}
	}

	/**
	 * Further checks of the scanned item; they throw to reject it.
	 */
	public void checkAdditionalChecks() throws Exception {
	}

	/**
	 * Checks the sorting of the scanned item; false rejects it.
	 */
	public boolean validateSortingUniqueItem(UniqueItemScanInfo uisi) {
		return true;
	}

	protected boolean isAssignChipScan() {
		return false;
	}

	/**
	 * Handles one scan of the ID code field.
	 */
	public synchronized void scanPerformed(ScanEvent se) {
		long beginTime = System.currentTimeMillis();
		try {
			txtMessageArea.setText("");
			processing = true;
			messageFlagPane.setVisible(false);
			scanStart();
			IDCodeField.setEditable(false);
			boolean scanOk = se.isScanOk();
			boolean showError = true;
			if (scanOk) {
				try {
					UniqueItemScanInfo newUniqueItemScanInfo = getUniqueItemForScan(se);
					if (newUniqueItemScanInfo == null) {
						throw new NoDataFoundException(resScan.getString("txtIDCodeNotFound"), se.getIDCode());
					}
					if (!validateUniqueItem(newUniqueItemScanInfo)) {
						scanOk = false;
					} else {
						uniqueItemScanInfo = newUniqueItemScanInfo;
						checkAdditionalChecks();
						actionIDCodeScanned(uniqueItemScanInfo);
						boolean accept = true;
						ArrayList flags = uniqueItemScanInfo.getFlags();
						// Called also without flags, so that no answer of the last item is kept.
						if (confirmFlags(flags)) {
							accept = confirmFlagPane.isAccepted();
							if (accept && flags != null && !flags.isEmpty()) {
								showFlags(flags);
							}
						}
						if (accept) {
							processScan();
						}
						actionsAfterProcess(accept);
						scanOk = accept;
					}
				} catch (Exception e) {
					scanOk = false;
					// false: the form dealt with the scan in another way, no error is shown.
					showError = processException(e, se);
				}
			}
			if (scanOk) {
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
				IDCodePanel.setBackground(ABSScanSettings.COLOR_OK);
				txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);
				prevIDCode = se.getIDCode();
				lastItemScanned = uniqueItemScanInfo;
				titlePreviousScan.setText(resScan.getString("titlePreviousScan_Text") + prevIDCode);
				if (countScans) {
					incrementCountInfo();
				}
			} else if (showError) {
				actionsScanError(se.isScanOk(), se);
			}
			lblTime.setText("Time=" + (System.currentTimeMillis() - beginTime) + " ms");
			timer.restart();
		} finally {
			processing = false;
			// Without a running timer the result is cleared at once.
			if (!timer.isRunning()) {
				clearIDCode();
			}
		}
	}

	/**
	 * Sets the colour of the text of the message area, also of the text to come.
	 */
	protected void changeMessageColor(JTextPane messageArea, java.awt.Color color) {
		messageArea.setForeground(color);
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, color);
		messageArea.setParagraphAttributes(set, false);
		messageArea.getStyledDocument().setCharacterAttributes(0, messageArea.getStyledDocument().getLength(), set, false);
	}

	/**
	 * Shows a bad scan: error sound and colour, and the scanner's message when the scanner itself
	 * rejected the code.
	 * 
	 * @param codeOk
	 *            false when the scanner rejected the code
	 */
	protected void actionsScanError(boolean codeOk, ScanEvent se) {
		SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
		IDCodePanel.setBackground(ABSScanSettings.COLOR_ERROR);
		txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
		if (!codeOk || !se.isScanOk()) {
			txtMessageArea.setText(se.getErrorMessage());
		}
	}

	/**
	 * Shows the flags of the scanned item to be confirmed; without flags the pane only forgets the
	 * answers of the last item.
	 * 
	 * @return true when confirmFlagPane.isAccepted() tells the answer
	 */
	protected boolean confirmFlags(ArrayList flags) {
		confirmFlagPane.showFlags(flags);
		return true;
	}

	/**
	 * Shows the flags of the scanned item without asking.
	 */
	protected boolean showFlags(ArrayList flags) {
		messageFlagPane.showFlags(flags);
		return true;
	}

	/**
	 * Saves the scan of uniqueItemScanInfo.
	 */
	protected void processScan() throws Exception {
		ProxyAppServer.getInstance().getScanMgr().processScan(uniqueItemScanInfo.getId(),
				confirmFlagPane.getScanFlags(), dialogType, true, countInfo.getCurrentBatchNo(),
				ABSUtil.fromDateToLong(getDateForInscan()), -1L, pickListID, ABSUtil.fromDateToLong(getDateForInscan()),
				-1L, -1L, -1L, null, null, uniqueItemScanInfo.getProductWeight(),
				ABSUtil.fromDateToLong(sterilizationDate), -1L, deliveryLoadInfo.getDeliveryLoadID());
	}

	/**
	 * Called after a scan was processed, or refused at its flags (accept false).
	 */
	public void actionsAfterProcess(boolean accept) {
	}

	/**
	 * Shows the message of an exception thrown while a scan is handled.
	 * 
	 * @return true if the exception was treated as a bad scan
	 */
	protected boolean processException(Throwable thr, ScanEvent se) {
		if (thr instanceof NoDataFoundException) {
			txtMessageArea.setText(resScan.getString("txtIDCodeNotFound"));
		} else if (thr instanceof RemoteException) {
			txtMessageArea.setText(resScan.getString("txtServerNotResponding"));
		} else {
			txtMessageArea.setText(thr.getMessage() != null ? thr.getMessage() : thr.toString());
		}
		ExceptionHandler.handleWithLogOnly(thr, "Scan Dialog ");
		return true;
	}

	protected boolean processException(Exception e) {
		return processException(e, null);
	}

	/**
	 * Action to be taken when the code is scanned.
	 */
	protected abstract void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception;

	/**
	 * Validates a newly scanned item.
	 * 
	 * @return true if validation was successful
	 */
	protected abstract boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception;

	/**
	 * Custom actions at scan start.
	 */
	protected abstract void scanStart();

	/**
	 * Custom actions at scan end, when the result of the scan is cleared.
	 */
	protected abstract void scanEnd();

	/**
	 * Timer expiry clears the result of the last scan, unless a scan is being processed.
	 */
	public synchronized void actionPerformed(ActionEvent e) {
		if (e.getSource() == timer) {
			if (timer.isRunning()) {
				timer.stop();
			}
			if (!processing) {
				clearIDCode();
				clearAllFields(contentPanel);
			}
			if (isUHFSingleRead()) {
				IDCodeField.resetBarcodesScanned();
			}
		}
	}

	/** @return the panel that shows the devices of the ID code field */
	public JPanel getCOMDevicesPanel() {
		return IDCodeField.getCOMDevicesPanel();
	}

	public JTextPane getTxtMessageArea() {
		return txtMessageArea;
	}

	/**
	 * Clears the ID code field for the next scan.
	 */
	protected void clearIDCode() {
		txtMessageArea.setBackground(savColor);
		IDCodePanel.setBackground(savColor);
		ABSSettings.sendEventSignalLightScanALLOff();
		IDCodeField.setEditable(true);
		IDCodeField.setText("");
		IDCodeField.requestFocus();
		scanEnd();
	}

	/**
	 * Empties the text fields of the panel and of the panels in it.
	 */
	protected void clearAllFields(JPanel panel) {
		clearFields(panel);
	}

	private void clearFields(Container container) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component comp = container.getComponent(i);
			if (comp instanceof JTextComponent) {
				if (comp != IDCodeField && comp != txtMessageArea) {
					((JTextComponent) comp).setText("");
				}
			} else if (comp instanceof Container) {
				clearFields((Container) comp);
			}
		}
	}

	/**
	 * Shows a question in the scan font.
	 * 
	 * @return true if the user answered yes or OK
	 */
	public boolean showConfirmDialog(String message, String title, int optionType, int messageType) {
		int ret = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
		return ret == JOptionPane.YES_OPTION;
	}

	/**
	 * Shows a question; with defaultNo the No button has the focus, so that Enter declines.
	 */
	public boolean showConfirmDialog(String message, String title, int optionType, int messageType, boolean defaultNo) {
		if (!defaultNo) {
			return showConfirmDialog(message, title, optionType, messageType);
		}
		Object[] options = { UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText") };
		int ret = JOptionPane.showOptionDialog(this, message, title, JOptionPane.YES_NO_OPTION, messageType, null,
				options, options[1]);
		return ret == 0;
	}

	public void showMessageDialog(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message);
	}

	/**
	 * Reprints the label of the last scanned item, showing the layout when it changed since the
	 * last print.
	 */
	public void reprintLabel() {
		if (uniqueItemScanInfo == null) {
			return;
		}
		try {
			IDCodeField.setEditable(false);
			UniqueItem uniqueItem = (UniqueItem) ProxyAppServer.getInstance().getScanMgr().getUniqueItem(
					uniqueItemScanInfo.getPrimaryID(), false, hasInternalcalcAndOverallUnique());
			LabelLayout labelLayout = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(
					uniqueItemScanInfo.getLabelLayoutID(), LabelLayout.class);
			if (oldLabelLayout != null && oldLabelLayout.getID() == labelLayout.getID()) {
				show = false;
			} else {
				oldLabelLayout = labelLayout;
				show = true;
			}
			LabelPrinter labelPrinter = null;
			new PrintLabelPreviewDialog(parentFrame, uniqueItem, 1, labelPrinter, labelLayout, 1, show);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resScan.getString("Cannot_retrieve_label"));
		} finally {
			IDCodeField.setEditable(true);
			IDCodeField.requestFocusInWindow();
		}
	}

	/**
	 * Lets the user pick flags for the last scanned item and stores them with its other flags.
	 */
	public void putFlags() {
		if (uniqueItemScanInfo == null) {
			return;
		}
		try {
			ArrayList allFlags = ProxyAppServer.getInstance().getScanMgr().genericGetAll(null, Flag.class);
			JList list = new JList(allFlags.toArray());
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			if (JOptionPane.showConfirmDialog(this, new JScrollPane(list), resScan.getString("btnPut_Flag"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION
					|| list.getSelectedValuesList().isEmpty()) {
				return;
			}
			ArrayList newFlags = new ArrayList();
			Date today = new Date(System.currentTimeMillis());
			for (Object flag : list.getSelectedValuesList()) {
				UniqueItemFlag uif = new UniqueItemFlag((Flag) flag, today, (String) null);
				uif.setUniqueItemID(uniqueItemScanInfo.getId());
				newFlags.add(uif);
			}
			ArrayList flags = ProxyAppServer.getInstance().getScanMgr()
					.getAllUniqueItemFlags(uniqueItemScanInfo.getId(), false);
			flags.addAll(newFlags);
			ProxyAppServer.getInstance().getScanMgr().storeAllUniqueItemFlags(uniqueItemScanInfo.getId(), flags,
					false, false);
			actionAfterSavingFlags(newFlags);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Called with the flags just put on the item.
	 */
	protected void actionAfterSavingFlags(ArrayList uiFlags) {
	}

	/**
	 * Replaces the scanned item; RepairScanForm opens a work order for it.
	 */
	public void actionReplace() {
	}

	/**
	 * The outscan form the repair pane reports to, null for the other forms.
	 */
	protected OutScanForm getOutScanForm() {
		return null;
	}

	/**
	 * Releases resources in a safe manner.
	 */
	public boolean actionDestroy() {
		UIManager.put("OptionPane.font", savOptionPaneFont);
		UIManager.put("Button.font", savButtonFont);
		ABSSettings.setDefaultFont();
		if (timer != null) {
			timer.stop();
		}
		closeComports();
		if (IDCodeField != null) {
			IDCodeField.shutdown();
		}
		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			if (toolBar.getComponent(i) instanceof JScanButton) {
				((JScanButton) toolBar.getComponent(i)).removeScanButtonListener();
			}
		}
		if (confirmFlagPane != null) {
			confirmFlagPane.dispose();
		}
		if (messageFlagPane != null) {
			messageFlagPane.dispose();
		}
		ABSSettings.enableEnterOnOptionPane(true);
		return actionClose();
	}

	public boolean actionClose() {
		return true;
	}

	/**
	 * Stops reading the devices of the ID code field.
	 */
	public void closeComports() {
		ABSSettings.setDefaultFont();
		try {
			IDCodeField.stopReading();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Starts reading the devices of the ID code field.
	 */
	public void openComports() throws Exception {
		ABSSettings.setDeliveryNoteFont();
		IDCodeField.startReading();
	}

	public void initializeTooltips() {
		Class componentClass = JABSPresentationObject.getClassNoDollar(this.getClass());
		String className = ABSHelpKeysGenerator.getClassNameNoPackage(componentClass);
		try {
			JABSPresentationObject.createToolTips(MainFrame.getInstance().getHelpContextFileForDialogs(className), this);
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
		ArrayList controls = new ArrayList(getComponentCount());
		for (int i = 0; i < this.getComponentCount(); i++) {
			controls.add(this.getComponent(i));
		}
		return controls;
	}

	public boolean cleanUpAllComponents() {
		if (getParent() == null) {
			removeAll();
			return true;
		}
		return false;
	}

	public void parentTabSelected() {
	}

	public void setParentTabbedPane(JTabbedPane tabPane, int index) {
	}

	public void selectParentTab() {
	}

	public void displayCounter() {
	}

	public void setFocusFields() {
	}

	public JABSTablePanel getTableToExport() {
		return null;
	}

	public void setParentObject(PersistentObject parent) {
		this.parentObject = parent;
	}

	public PersistentObject getParentObject() {
		return this.parentObject;
	}

	public int getAccessLevel() {
		return FULL_ACCESS;
	}

	public void setAccessLevel(int i) {
		if (i != 0) {
			throw new UnsupportedOperationException("Scan forms cannot have READONLY access !");
		}
	}

	public void setMode(int newMode) {
		mode = newMode;
	}

	public int getMode() {
		return mode;
	}

	public void settingChanged(ABSSettingsEvent sev) {
	}

	/**
	 * Puts flags on the last scanned item.
	 */
	public class PutFlagAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			putFlags();
		}
	}

	/**
	 * Reprints the label of the last scanned item.
	 */
	public class ReprintAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			reprintLabel();
		}
	}

	/**
	 * Replaces the last scanned item.
	 */
	public class ReplaceAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			actionReplace();
		}
	}

	/**
	 * Opens the residual value of the last scanned item.
	 */
	public class ResidualValueAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			if (uniqueItemScanInfo == null) {
				return;
			}
			JResidualValue dialog = new JResidualValue(parentFrame, uniqueItemScanInfo);
			dialog.setLocationRelativeTo(parentFrame);
			dialog.setVisible(true);
		}
	}

	/**
	 * Opens the repair pane with the repair types of the last scanned item.
	 */
	public class RepairAction extends AbstractAction {

		/** True to offer all repair types when the customer has none of its own. */
		private boolean allTypesWhenNone;

		public RepairAction() {
			this(true);
		}

		public RepairAction(boolean allTypesWhenNone) {
			this.allTypesWhenNone = allTypesWhenNone;
		}

		public void actionPerformed(ActionEvent e) {
			if (uniqueItemScanInfo == null) {
				return;
			}
			try {
				ArrayList data = ProxyAppServer.getInstance().getScanMgr().loadRepairTypes(
						uniqueItemScanInfo.isCustomerOwned(), uniqueItemScanInfo.getCustomerID());
				if (allTypesWhenNone && (data == null || data.isEmpty())) {
					data = ProxyAppServer.getInstance().getScanMgr().genericGetAll(null, RepairType.class);
				}
				JRepairPane repairPane = new JRepairPane(parentFrame, null, data);
				repairPane.setLocationRelativeTo(parentFrame);
				repairPane.setOutscanForm(getOutScanForm());
				repairPane.setSelectedRepair(null);
				repairPane.showSelectRepairs(uniqueItemScanInfo);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

	/**
	 * Opens the repair pane for the variable services charged on the last scanned item: they are
	 * repair types of the variable services category, recorded like repairs.
	 */
	public class VariableChargesAction extends RepairAction {

		public VariableChargesAction() {
			super(false);
		}
	}

	/**
	 * Opens the images of the last scanned item, where they can be viewed and recorded.
	 */
	public class ImageAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			if (uniqueItemScanInfo == null) {
				return;
			}
			DialogImageViewerAndRecorder dialog = new DialogImageViewerAndRecorder(parentFrame, null,
					DialogImageViewerAndRecorder.Mode.VIEW_AND_RECORDER,
					DialogImageViewerAndRecorder.ScreenMode.NORMAL_CLIENT,
					DialogImageViewerAndRecorder.PackageType.UNIQUE_ITEM, uniqueItemScanInfo.getId());
			dialog.showDialog(uniqueItemScanInfo.getPrimaryID(), null, false, null, null, null, null, null);
		}
	}
}
