/*
 * Modal dialog base for assigning a new ID code, either by scanning one or by choosing generation,
 * after which the subclass's processForIDCode does the work. Scans arrive from txtIDCode through
 * actionScanPerformed, which serializes them and runs actionScanPerformedWork on the Swing event
 * thread. That method checks the code against the server, colors the panel, enables OK only for an
 * unused code, and starts a timer that restores the panel after scanMessageTime. actionOk hands
 * the code to MyThread, which can show a progress dialog; its processFinished disposes this
 * dialog. The closed flag stops a late timer tick from making the field editable again after OK or
 * Cancel.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class IDCodesSelectionDialog extends ABSSelectionDialog {

	ABSResourceBundle res;

	protected ABSRBBtnGroup rbScanOrGenerate;
	protected JIDCodeLabel lblScanIDCode;
	protected JIDCodeFieldNew txtIDCode;
	protected JABSCheckBox cbPrintNewCodeLabel;
	protected JGenerationProgress progressDlg;
	protected ABSProcessListener processListener;
	protected boolean allowGenerate;
	protected boolean error;
	protected UniqueIdConfiguration genConfig;
	protected ArrayList configurations;
	protected String errorMessage;
	protected boolean isGenerate = false;
	protected LabelPrinter labelPrinter;
	/**
	 * Delay in milliseconds before a scan's colored feedback is cleared; it falls back to 800 when
	 * the server setting cannot be read.
	 */
	private int scanMessageTime;
	private Timer timer;
	/**
	 * Original panel background, captured in the constructor so the timer can restore it after a
	 * red or green scan result.
	 */
	private Color savColor;
	private ScanEvent savEvent;

	protected boolean showProgressDlg = true;
	protected boolean separateThread = true;
	protected boolean isPrinterDefinedPerWorkStation;
	/**
	 * Chooses which server lookup isIDCodeValid uses: 1 for unique items, 3 for containers, 5 for
	 * residential items; any other value finds no owner, so every code passes.
	 */
	protected int packageType = 1;
	/**
	 * Configuration of the most recent scan; a configuration type of 2 makes isIDCodeValid use the
	 * lookup variant that takes a false flag.
	 */
	private UniqueIdConfiguration uniqueIdConfig;
	/**
	 * Set by OK, Cancel and processFinished so that a pending timer tick returns early instead of
	 * re-enabling the field.
	 */
	protected boolean closed = false;

	// Serializes handling of incoming scans
	private Semaphore scanPerformedSemaphore = new Semaphore(1);


	/**
	 * Delegates with no listener, configurations or printer, and with the default of running the
	 * work on a separate thread.
	 */
	public IDCodesSelectionDialog(Frame f) throws Exception {
		this(f, null, null, null);
	}

	public IDCodesSelectionDialog(Frame f, ABSProcessListener processListener, ArrayList configurations,
			LabelPrinter labelPrinter) throws Exception {
		this(f, processListener, configurations, labelPrinter, true);
	}

	/**
	 * Uses res, txtIDCode and mainPanel, which initializeMainPanel creates, so those must already
	 * exist when this body runs.
	 */
	public IDCodesSelectionDialog(Frame f, ABSProcessListener processListener, ArrayList configurations,
			LabelPrinter labelPrinter, boolean separateThread) throws Exception {
		super(f, false);
		this.separateThread = separateThread;
		this.processListener = processListener;
		this.configurations = configurations;
		this.labelPrinter = labelPrinter;
		genConfig = ABSScanSettings.getGenerationConfiguration(configurations);
		if (genConfig == null) {
			isGenerate = false;
		}
		setTitle(res.getString("titleChange_ID_Code1"));
		if (error) {
			actionCancel();
		}
		btnOk.setEnabled(false);
		setModal(true);
		try {
			// A failed lookup is only logged, and the 800 ms default is used so the timer can
			// still be built.
			scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error");
			scanMessageTime = 800;
		}
		savColor = mainPanel.getBackground();
		mainPanel.setOpaque(true);
		// The dialog itself listens to this timer; actionPerformed tells its ticks apart by their
		// source.
		timer = new Timer(scanMessageTime, this);
		// Gaining focus disables OK, so the user must complete a fresh valid scan before
		// confirming.
		txtIDCode.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				btnOk.setEnabled(false);
			}
		});
		txtIDCode.setUniqueIdConfigurations(configurations);
		if (genConfig == null) {
		}
		// A reader that fails to start is reported in a dialog, and construction continues with
		// the field still editable.
		try {
			txtIDCode.startReading();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgComports_cannot_be"));
		}
		txtIDCode.setEditable(true);
		// From here on, every scan the field reads is routed through actionScanPerformed.
		txtIDCode.setScanConsumer(this::actionScanPerformed);
	}

	/**
	 * Variant owned by another dialog; unlike the Frame version it adds no focus listener, and a
	 * startReading failure is thrown to the caller instead of being shown.
	 */
	public IDCodesSelectionDialog(Dialog d, ABSProcessListener processListener, ArrayList configurations,
			LabelPrinter labelPrinter, boolean separateThread) throws Exception {
		super(d, false);
		this.separateThread = separateThread;
		this.processListener = processListener;
		this.configurations = configurations;
		this.labelPrinter = labelPrinter;
		genConfig = ABSScanSettings.getGenerationConfiguration(configurations);
		if (genConfig == null) {
			isGenerate = false;
		}
		setTitle(res.getString("titleChange_ID_Code1"));
		if (error) {
			actionCancel();
		}
		btnOk.setEnabled(false);
		setModal(true);
		try {
			scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error");
			scanMessageTime = 800;
		}
		savColor = mainPanel.getBackground();
		mainPanel.setOpaque(true);
		timer = new Timer(scanMessageTime, this);
		txtIDCode.setUniqueIdConfigurations(configurations);
		if (genConfig == null) {
		}
		txtIDCode.startReading();
		txtIDCode.setEditable(true);
		txtIDCode.setScanConsumer(this::actionScanPerformed);
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		titleFaddingLabel.setText(title);
		// Docks the field's COM devices panel on the right of the title label, so txtIDCode must
		// exist before any title is set.
		titleFaddingLabel.add(txtIDCode.getCOMDevicesPanel(), BorderLayout.EAST);
	}

	protected void setShowProgressDlg(boolean showProgressDlg) {
		this.showProgressDlg = showProgressDlg;
	}

	/**
	 * Subclass hooks run before pack, so the components they add are included in the size; with
	 * the dialog modal, setVisible blocks until it closes.
	 */
	protected void showDialog() throws Exception {
		afterInitializeMainPanel();
		fillFields();
		pack();
		centerDialog();
		txtIDCode.requestFocusInWindow();
		setVisible(true);
	}

	/**
	 * A code is valid when no existing entity already uses it.
	 */
	@SuppressWarnings("UnusedAssignment")
	protected boolean isIDCodeValid(String barcode) {
		// errorMessage is cleared first and set to the already-used text once a lookup succeeds;
		// callers show it only when the result is false.
		errorMessage = "";
		boolean isChip = uniqueIdConfig != null && uniqueIdConfig.getType() == 2;
		try {
			long id = 0;
			if (packageType == 1) {
				if (isChip) {
					id = ProxyAppServer.getInstance().getScanMgr().getUniqueItemID(barcode, false);
				} else {
					id = ProxyAppServer.getInstance().getScanMgr().getUniqueItemID(barcode);
				}
			} else if (packageType == 3) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("primaryORsecondaryID", 1, barcode, 9);
				id = ProxyAppServer.getInstance().getDeliveryMgr().getContainerID(sc);
			} else if (packageType == 5) {
				if (isChip) {
					id = ProxyAppServer.getInstance().getPWBMgr().getUniqueResidentialItemID(barcode, false);
				} else {
					id = ProxyAppServer.getInstance().getPWBMgr().getUniqueResidentialItemID(barcode);
				}
			}
			// The result comes from the returned ID: for example, 0 or below means no owner was
			// found, so the code is free; 42 means it is already used and the result is false.
			errorMessage = res.getString("msgID_code_already");
			if (id <= 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
			return false;
		}
	}

	/**
	 * The one-permit semaphore lets only one scan be handled at a time. Another reader thread
	 * waits in acquire until the previous scan's work has finished.
	 */
	public void actionScanPerformed(ScanEvent event) {

		try {
			scanPerformedSemaphore.acquire();
			uniqueIdConfig = event.getUniqueIdConfiguration();
		} catch (InterruptedException iex) {
			ExceptionHandler.handle(iex);
		}

		if (SwingUtilities.isEventDispatchThread()) {
			actionScanPerformedWork(event);
		} else {
			try {
				// invokeAndWait blocks this reader thread until the work has run on the event
				// thread, so the permit is released only after the work completes.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						actionScanPerformedWork(event);
					}
				});
			} catch (InterruptedException | InvocationTargetException e1) {
				;
			}
		}
		scanPerformedSemaphore.release();
	}

	/**
	 * Makes the field read-only until the timer fires, so no new input arrives while the result is
	 * displayed.
	 */
	public void actionScanPerformedWork(ScanEvent event) {
		txtIDCode.setEditable(false);
		uniqueIdConfig = event.getUniqueIdConfiguration();
		if (event.isScanOk()) {
			String barcode = event.getIDCode();
			boolean ok = isIDCodeValid(barcode);
			// The timer starts before the modal error box, so the background can be reset while
			// the message is still open.
			timer.start();
			if (!ok) {
				mainPanel.setBackground(ABSScanSettings.COLOR_ERROR);
				JOptionPane.showMessageDialog(this, errorMessage, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				btnOk.setEnabled(false);
			} else {
				mainPanel.setBackground(ABSScanSettings.COLOR_OK);
				btnOk.setEnabled(true);
				btnOk.requestFocus();
			}
		} else {
			timer.start();
			mainPanel.setBackground(ABSScanSettings.COLOR_ERROR);
			JOptionPane.showMessageDialog(this, event.getErrorMessage(), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The timer repeats by default, so it is stopped on its first tick to give a single reset
		// per scan.
		if (e.getSource() == timer) {
			if (timer.isRunning()) {
				timer.stop();
			}
			if (closed) {
				return;
			}
			txtIDCode.setEditable(true);
			mainPanel.setBackground(savColor);
			if (txtIDCode != null) {
				// Clears the field's record of scanned barcodes so the next scan starts afresh.
				txtIDCode.resetBarcodesScanned();
			}
		}
	}

	@Override
	public void initializeMainPanel() throws Exception {
		// Creates the resource bundle and every component that the constructors and setTitle later
		// use.
		res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		error = false;
		rbScanOrGenerate = new ScanOrGenerateRBBtnGroup().createABSRBBtnGroup();
		rbScanOrGenerate.getRBButton(ScanOrGenerateRBBtnGroup.SCAN_ID_CODE).setFont(ABSScanSettings.IDCODE_FONT);
		rbScanOrGenerate.getRBButton(ScanOrGenerateRBBtnGroup.SCAN_ID_CODE).setOpaque(false);
		rbScanOrGenerate.getRBButton(ScanOrGenerateRBBtnGroup.GENERATE_ID_CODE).setFont(ABSScanSettings.IDCODE_FONT);
		rbScanOrGenerate.getRBButton(ScanOrGenerateRBBtnGroup.GENERATE_ID_CODE).setOpaque(false);
		rbScanOrGenerate.addPropertyChangeListener(new ScanOrGenerateChangeListener());
		lblScanIDCode = new JIDCodeLabel();
		lblScanIDCode.setText(res.getString("lblScan_New_ID_Code"));
		lblScanIDCode.setOpaque(false);
		txtIDCode = new JIDCodeFieldNew();
		txtIDCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbPrintNewCodeLabel = new JABSCheckBox();
		cbPrintNewCodeLabel.setText(res.getString("cbPrintNewCodeLabel_Text"));
		cbPrintNewCodeLabel.setSelected(true);
		cbPrintNewCodeLabel.setOpaque(false);
		mainPanel = new ABSGridBagPanel();
		// Label printing is offered only when the server reports a printer defined for this
		// workstation; otherwise the checkbox is unchecked and locked.
		isPrinterDefinedPerWorkStation = ProxyAppServer.getInstance().getApplicationAccessHelperMgr().isAnyPrinterDefinedPerWorkStation(ABSSettings.getWorkstationSettings().getID());
		if (!isPrinterDefinedPerWorkStation) {
			cbPrintNewCodeLabel.setSelected(false);
			cbPrintNewCodeLabel.setEnabled(false);
		}
		rbScanOrGenerate.setSelectedValue(ScanOrGenerateRBBtnGroup.SCAN_ID_CODE);

	}

	protected abstract void processForIDCode(String idCode);

	protected abstract void afterInitializeMainPanel();

	protected abstract void fillFields();

	public static ABSRBBtnGroupModel createScanOrGenerateRBGroupModel() {
		return new ScanOrGenerateRBBtnGroup();
	}

	public static class ScanOrGenerateRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		public static final int SCAN_ID_CODE = 1;
		public static final int GENERATE_ID_CODE = 2;

		/**
		 * Option values and texts are paired by index: value 1 is scanning and value 2 is
		 * generation.
		 */
		public ScanOrGenerateRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = SCAN_ID_CODE;
			optionText[0] = res.getString("rbScan_New_ID_Code"); // Scan new id code
			optionValues[1] = GENERATE_ID_CODE;
			optionText[1] = res.getString("lblGenerate_New_ID_Code");
		}
	}

	private class ScanOrGenerateChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == rbScanOrGenerate) {
				actionAfterPressingRBScanOrGenerate();
			}
		}
	}

	/**
	 * Scan mode enables the field and keeps OK disabled until a valid scan arrives. Generate mode
	 * clears the field and enables OK at once. The null checks cover calls made before btnOk
	 * exists.
	 */
	protected void actionAfterPressingRBScanOrGenerate() {
		switch (rbScanOrGenerate.getSelectedValue()) {
			case ScanOrGenerateRBBtnGroup.SCAN_ID_CODE:
				txtIDCode.setEnabled(true);
				txtIDCode.requestFocusInWindow();
				cbPrintNewCodeLabel.setEnabled(isPrinterDefinedPerWorkStation);
				if (btnOk != null) {
					btnOk.setEnabled(false);
				}
				break;
			case ScanOrGenerateRBBtnGroup.GENERATE_ID_CODE:
				txtIDCode.setText("");
				txtIDCode.setEnabled(false);
				cbPrintNewCodeLabel.setSelected(isPrinterDefinedPerWorkStation);
				cbPrintNewCodeLabel.setEnabled(false);
				if (btnOk != null) {
					btnOk.setEnabled(true);
					btnOk.requestFocus();
				}
				break;
		}
	}

	@Override
	public boolean actionOk() {
		// A scanned code is checked again at OK time. In generate mode the cleared field passes an
		// empty string to processForIDCode.
		if (rbScanOrGenerate.getSelectedValue() == ScanOrGenerateRBBtnGroup.SCAN_ID_CODE) {
			if (!isIDCodeValid(txtIDCode.getText())) {
				return false;
			}
		}
		try {
			String newIDCode = txtIDCode.getText();
			// With separateThread false, run is called directly, so processForIDCode executes on
			// the caller's thread before actionOk returns.
			if (separateThread) {
				MyThread myThread = new MyThread(newIDCode, showProgressDlg);
				myThread.start();
			} else {
				new MyThread(newIDCode, showProgressDlg).run();
			}
			// closed is set as soon as the work has been handed off, so a pending timer tick
			// cannot re-enable the field.
			closed = true;
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error");
			return false;
		} finally {
			// The reader is stopped whether the hand-off succeeded or failed.
			txtIDCode.stopReading();
		}
		return true;
	}

	@Override
	public void actionCancel() {
		super.actionCancel();
		txtIDCode.stopReading();
		closed = true;
	}

	protected boolean hasSingleReadSupport() {
		return true;
	}

	/**
	 * Runs processForIDCode and, when the progress dialog is used, serves as a listener that
	 * forwards start and finish events to processListener.
	 */
	private class MyThread extends Thread implements ABSProcessListener {

		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		String newIDCode;

		/**
		 * The constructor runs on the caller's thread, so the progress dialog is shown before the
		 * work begins. processListener is registered on it directly as well as through this
		 * object.
		 */
		MyThread(String newIDCode, boolean showProgressDlg) throws RemoteException {
			this.newIDCode = newIDCode;
			if (showProgressDlg) {
				progressDlg = new JGenerationProgress(res.getString("titleMake_Unique"), false, true, true);
				progressDlg.setSize(600, 300);
				progressDlg.setVisible(true);
				progressDlg.addABSProcessListener(this);
				if (processListener != null) {
					progressDlg.addABSProcessListener(processListener);
				}
			}
		}

		@Override
		public void processFinished() {
			// Only reached through progressDlg, which forwards to processListener only when it is
			// non-null, so it is checked here as well.
			if (processListener != null) {
				processListener.processFinished();
			}
			// Stops and detaches the timer before disposing, so no tick reaches the dialog after
			// it is gone.
			closed = true;
			if (timer.isRunning()) {
				timer.stop();
			}
			timer.removeActionListener(IDCodesSelectionDialog.this);
			txtIDCode.stopReading();
			IDCodesSelectionDialog.this.dispose();
		}

		@Override
		public void processStarted() {
			if (processListener != null) {
				processListener.processStarted();
			}
		}

		protected void doGenerate() throws Exception {
			processForIDCode(newIDCode);
		}

		@Override
		public void run() {
			try {
				doGenerate();
			} catch (ProcessCancelledException e) {
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
			}
		}
	}

	@Override
	public void dispose() {
		// Shuts the reader down on every disposal path, including the one in processFinished.
		stopReading();
		super.dispose();
	}

	public void stopReading() {
		if (txtIDCode != null) {
			txtIDCode.shutdown();
		}
	}
}
