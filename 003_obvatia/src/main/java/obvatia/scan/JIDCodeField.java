package obvatia.scan;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.MultiReadScanEvent;
import obvatia.scan.multiread.adapters.UHFReaderToMultiReadDeviceAdapter;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.multiread.tagfilters.ScanningUniqueIDConfigurationsFilter;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * ID code field of the scan forms that hands each scanned or typed code to its IScanListeners as
 * a ScanEvent. Reading from the workstation's barcode readers goes through JIDCodeFieldNew and
 * starts with openComPorts. The code is checked against the unique ID configurations here, through
 * doesMatchConfiguration, and the configuration it matched travels with the ScanEvent.<br>
 * A field can also read the tags of one UHF reader (openRFID); those go to its
 * IScanRFIDListeners.
 */
public class JIDCodeField extends JIDCodeFieldNew {

	/**
	 * False while forms are built without a user, for instance when the tooltips are exported: the
	 * field and the scan forms then neither throw nor show error dialogs.
	 */
	public static boolean THROW_EXCEPTION = true;

	private ABSResourceBundle res = ABSResourceBundle.getBundle("Scan_Res");

	private ArrayList<IScanListener> scanListeners = new ArrayList<IScanListener>();

	private ArrayList<IScanRFIDListener> scanRFIDListeners = new ArrayList<IScanRFIDListener>();

	private List<UniqueIdConfiguration> uniqueIdConfigurations;

	/** Configuration the last scanned code matched, null when it was not checked. */
	private UniqueIdConfiguration lastConfiguration;

	/** Result of the last scan. */
	private boolean scanOk = false;

	private boolean showErrorMsg = true;

	private boolean performOnFocusLost = false;

	private boolean skipFiltersScanAnyway = false;

	/** True for a field that reads only the UHF reader opened by openRFID. */
	private boolean rfidOnly;

	private MultiReadDevice rfidDevice;

	private MultiReadScanListener rfidScanListener;

	/** A field that reads the workstation's barcode readers at once, as the field it extends; its forms show their devices. */
	public JIDCodeField() {
		this(true);
	}

	/**
	 * @param startReading
	 *            true to read from the workstation's barcode readers at once, otherwise reading
	 *            starts with openComPorts
	 */
	public JIDCodeField(boolean startReading) {
		this(startReading, false);
	}

	/**
	 * @param startReading
	 *            true to read from the workstation's barcode readers at once
	 * @param rfidOnly
	 *            true for a field that reads only the UHF reader of openRFID; openComPorts then
	 *            does nothing
	 */
	public JIDCodeField(boolean startReading, boolean rfidOnly) {
		super(startReading && !rfidOnly);
		this.rfidOnly = rfidOnly;
		setScanConsumer(this::fireScanPerformed);
		// A field that manages its own focus gets TAB as a key and handles it in
		// actionsAfterPressingTAB.
		setFocusTraversalKeysEnabled(!isManagingFocus());
		addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_TAB && !getFocusTraversalKeysEnabled()) {
					e.consume();
					actionsAfterPressingTAB();
				}
			}
		});
		addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// A code typed and left without Enter is taken as a scan, once.
				if (performOnFocusLost && isEditable() && !getText().isEmpty()
						&& !getText().equals(getLastScanIDCode())) {
					actionPerformed(null);
				}
			}
		});
	}

	/**
	 * Called when TAB is pressed in a field that manages its own focus. Moves the focus on.
	 */
	protected void actionsAfterPressingTAB() {
		transferFocus();
	}

	/**
	 * Reads the workstation settings: true when a multi-read scanner
	 * is attached and reached over TCP/IP (address and port set).
	 */
	public static boolean isTCPIPCommunication() {
		try {
			Workstation ws = ABSSettings.getWorkstationSettings();
			if (ws == null || !ws.isMultiReadScannerAttached()) {
				return false;
			}
			return ws.getIPAddress() != null && !ws.getIPAddress().equals("") && ws.getPortNumber() != 0;
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error");
			return false;
		}
	}

	/**
	 * Keeps the configurations that codes are checked against; an empty or null list accepts every
	 * code.
	 */
	@Override
	public void setUniqueIdConfigurations(List<UniqueIdConfiguration> uniqueIDConfigurations, boolean fillLeftPad,
			boolean resetScanningFilter) {
		this.uniqueIdConfigurations = uniqueIDConfigurations;
		// The check is done in fireScanPerformed, so that doesMatchConfiguration decides.
		super.setUniqueIdConfigurations(null, fillLeftPad, resetScanningFilter);
	}

	/**
	 * True when one of the configurations generates ID codes.
	 */
	public boolean isAnyGenerationConfiguration() {
		return uniqueIdConfigurations != null
				&& ABSScanSettings.getGenerationConfiguration(new ArrayList(uniqueIdConfigurations)) != null;
	}

	/**
	 * True if the code has the length and lies in the range of the configuration. Forms override it
	 * to accept other codes.
	 */
	public boolean doesMatchConfiguration(UniqueIdConfiguration uidConfiguration, String idCode) {
		ScanningUniqueIDConfigurationsFilter filter = new ScanningUniqueIDConfigurationsFilter(null);
		filter.setUniqueIDConfigurations(Collections.singletonList(uidConfiguration));
		return filter.getValidEvent(new MultiReadScanEvent(idCode)).isValid();
	}

	/**
	 * Checks the code of a good scan against the configurations. The matched configuration is set
	 * on the event; without a match the scan fails.
	 */
	private void checkConfigurations(ScanEvent event) {
		lastConfiguration = null;
		if (!event.isScanOk() || skipFiltersScanAnyway || uniqueIdConfigurations == null
				|| uniqueIdConfigurations.isEmpty()) {
			return;
		}
		for (UniqueIdConfiguration configuration : uniqueIdConfigurations) {
			if (doesMatchConfiguration(configuration, event.getIDCode())) {
				event.setUniqueIdConfiguration(configuration);
				lastConfiguration = configuration;
				return;
			}
		}
		event.setScanOk(false);
		event.setErrorMessage(res.getString("Code_does_not_match"));
	}

	private void fireScanPerformed(ScanEvent event) {
		checkConfigurations(event);
		scanOk = event.isScanOk();
		if (!scanOk && showErrorMsg && THROW_EXCEPTION && event.getErrorMessage() != null) {
			JOptionPane.showMessageDialog(getRootPane(), event.getErrorMessage(), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
		}
		for (IScanListener listener : new ArrayList<IScanListener>(scanListeners)) {
			listener.scanPerformed(event);
		}
	}

	/**
	 * True unless the last scanned code matched a configuration that is not a primary ID
	 * configuration, or one that generates ID codes (such codes are printed by the program, not
	 * scanned in).
	 */
	public boolean isPrimaryNOTGenerationConfigurationOk() {
		return lastConfiguration == null
				|| (lastConfiguration.isPrimaryID() && !lastConfiguration.isGenerateIDCodes());
	}

	public boolean isScanOk() {
		return scanOk;
	}

	public void setShowErrorMsg(boolean showErrorMsg) {
		this.showErrorMsg = showErrorMsg;
	}

	public void setPerformOnFocusLost(boolean performOnFocusLost) {
		this.performOnFocusLost = performOnFocusLost;
	}

	/**
	 * True to hand on every code without checking it against the configurations.
	 */
	public void setSkipFiltersScanAnyway(boolean skipFiltersScanAnyway) {
		this.skipFiltersScanAnyway = skipFiltersScanAnyway;
	}

	/**
	 * Makes the field accept container codes only.
	 */
	public void setContainerType() {
		setShouldValidateOnlyContainers();
	}

	public void addScanListener(IScanListener listener) {
		if (!scanListeners.contains(listener)) {
			scanListeners.add(listener);
		}
	}

	public void removeScanListener(IScanListener listener) {
		scanListeners.remove(listener);
	}

	/**
	 * Starts reading from the workstation's barcode readers.
	 */
	public void openComPorts() {
		if (rfidOnly) {
			return;
		}
		initializeAndStartReading();
		startReading();
	}

	/**
	 * Starts reading; the workstation's multi-read devices are read in the same way as its
	 * barcode readers, so multiScan changes nothing here.
	 */
	public void openComPorts(boolean multiScan) {
		openComPorts();
	}

	/**
	 * Stops handing on the workstation's scans to this field.
	 */
	public void closeComPorts() {
		stopReading();
	}

	/**
	 * Connects to the UHF reader and hands each tag it reads to the IScanRFIDListeners.
	 * 
	 * @param wsReader
	 *            the reader and its configuration
	 * @param multiScan
	 *            not used by this field
	 */
	public void openRFID(WorkstationUHFReader wsReader, boolean multiScan) throws Exception {
		closeRFID();
		rfidScanListener = new MultiReadScanListener() {

			public void multiReadScanPerformed(MultiReadScanEvent event) {
				ABSUtil.executeOnEventDispatchThreadSilently(() -> fireScanRFIDPerformed(event));
			}
		};
		rfidDevice = new UHFReaderToMultiReadDeviceAdapter(wsReader).getMultiReadDeviceForUHFReader();
		rfidDevice.addMultiReadScanListener(rfidScanListener);
		rfidDevice.startReading();
	}

	private void fireScanRFIDPerformed(MultiReadScanEvent tag) {
		ScanEvent event = new ScanEvent(tag.getBarcode(), true, null);
		checkConfigurations(event);
		for (IScanRFIDListener listener : new ArrayList<IScanRFIDListener>(scanRFIDListeners)) {
			listener.scanRFIDPerformed(event);
		}
	}

	/**
	 * Stops reading and disconnects the UHF reader of openRFID.
	 */
	public void closeRFID() {
		if (rfidDevice != null) {
			rfidDevice.removeMultiReadScanListener(rfidScanListener);
			rfidDevice.stopReading();
			rfidDevice.disconnect();
			rfidDevice = null;
		}
	}

	/**
	 * Forgets the tags read so far, so that the reader reports them again.
	 */
	public void resetRFIDBarcodeScanned() {
		if (rfidDevice != null) {
			rfidDevice.clearBarcodeSet();
		}
	}

	public void addScanRFIDListener(IScanRFIDListener listener) {
		if (!scanRFIDListeners.contains(listener)) {
			scanRFIDListeners.add(listener);
		}
	}

	public void removeScanRFIDListener(IScanRFIDListener listener) {
		scanRFIDListeners.remove(listener);
	}

	/**
	 * Called when the UHF reader's fixed frequency mode is switched on or off. Forms that keep the
	 * reader's region override it.
	 */
	public void addROSpecFailoverHook(boolean enabledFixedFrequencyMode) {
	}
}
