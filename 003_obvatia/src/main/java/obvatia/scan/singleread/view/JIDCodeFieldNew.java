/*
 * Text field that shows an upper-cased ID code, taken either from typing plus Enter or from
 * reading devices through SingleReadController. Both paths end in callTask on the event dispatch
 * thread. callTask runs the code through the scanningFilter chain, puts it in the field and hands
 * a ScanEvent to scanConsumer. When the flags allow, it chains scanTaskCompleted to resume
 * reading. A device scan first detaches the field as listener, so later device events are not
 * forwarded until reading is restarted. scanFinished, set by shutdown, makes the field ignore
 * device events and skip restarts.
 */
package obvatia.scan.singleread.view;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.comm.BarCodeReader;
import obvatia.comm.MultiReadScanEvent;
import obvatia.forms.JABSSearchMenuItem;
import obvatia.forms.MainFrame;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanConsumer;
import obvatia.scan.ScanEvent;
import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.multiread.tagfilters.ScanningFilter;
import obvatia.scan.multiread.tagfilters.ScanningNoContainerFilter;
import obvatia.scan.multiread.tagfilters.ScanningOnlyContainerFilter;
import obvatia.scan.multiread.tagfilters.ScanningUniqueIDConfigurationsFilter;
import obvatia.scan.multiread.view.DeviceAddressScanPanel;
import obvatia.scan.singleread.SingleReadController;
import obvatia.swing.UpperCaseDocumentFilter;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

public class JIDCodeFieldNew extends JTextField implements ActionListener, MultiReadScanListener {

    /**
     * A chain: each setter wraps the current filter in a new one, so settings pile up until
     * clearFilter or a reset through setUniqueIdConfigurations.
     */
    private ScanningFilter scanningFilter;
    private ScanConsumer scanConsumer;
    private JPanel addressDevicePanel;
    /**
     * Keyed by object identity, so a device instance keeps its status panel across rebuilds
     * whatever its equals does.
     */
    private final Map<MultiReadDevice, DeviceAddressScanPanel> addressScanPanels = new IdentityHashMap<>();

    /**
     * When false, the consumer runs alone and a rejected tag does not restart reading.
     */
    private boolean startReadingAfterTaskCompleted = true;
    private String lastScanIDCode;
    /**
     * One-shot switch: when false, the next scanTaskCompleted skips startReading and sets it back
     * to true.
     */
    private boolean restartReadingAfterScanCompleted = true;
    private boolean scanFinished = false;

    /**
     * Set by the first non-empty setText and never cleared here; after that, startReading stops
     * resetting the devices' last barcode.
     */
    private boolean wasIDCodeDisplayed = false;

    public JIDCodeFieldNew() {
        this(true);
    }

    public JIDCodeFieldNew(boolean startReading) {
        setFont(ABSScanSettings.IDCODE_FONT);
        setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
        // Each construction hands a new ClientConfigurationManager to ConfigurationFactory, which
        // the operation-mode lookups elsewhere read through getConfigurationManager.
        ConfigurationFactory.setConfigurationManager(new ClientConfigurationManager());

        addActionListener(this);
        // The initial filter wraps nothing (null previous filter).
        this.scanningFilter = new ScanningUniqueIDConfigurationsFilter(null);
        // Typed input is upper-cased by the document filter; setText upper-cases programmatic text
        // separately.
        DocumentFilter filter = new UpperCaseDocumentFilter();
        ((AbstractDocument) getDocument()).setDocumentFilter(filter);

        if (startReading) {
            initializeAndStartReading();
        }
    }

    public void setStartReadingAfterTaskCompleted(boolean startReadingAfterTaskCompleted) {
        this.startReadingAfterTaskCompleted = startReadingAfterTaskCompleted;
    }

    public void setScanFinished(boolean scanFinished) {
        this.scanFinished = scanFinished;
    }

    public boolean getStartReadingAfterTaskCompleted() {
        return this.startReadingAfterTaskCompleted;
    }

    /**
     * initializeController does nothing once initialized, so repeat calls only start the devices
     * and rebuild the panel. It does not make this field the listener; startReading does.
     */
    public void initializeAndStartReading() {
        scanFinished = false;
        SingleReadController.getInstance().initializeController();
        SingleReadController.getInstance().startReading();
        createAddressDevicePanel();
    }

    public void setUniqueIdConfigurations(List<UniqueIdConfiguration> uniqueIDConfigurations) {
        setUniqueIdConfigurations(uniqueIDConfigurations, false);
    }

    public void setUniqueIdConfigurations(List<UniqueIdConfiguration> uniqueIDConfigurations, boolean fillLeftPad) {
        setUniqueIdConfigurations(uniqueIDConfigurations, fillLeftPad, false);
    }

    public void setUniqueIdConfigurations(List<UniqueIdConfiguration> uniqueIDConfigurations, boolean fillLeftPad, boolean resetScanningFilter) {
        // Unless reset is requested, the new filter wraps the existing chain. For example, after
        // setShouldValidateOnlyContainers this gives UniqueID(OnlyContainer(UniqueID(null))).
        ScanningUniqueIDConfigurationsFilter filter = new ScanningUniqueIDConfigurationsFilter(resetScanningFilter ? null : this.scanningFilter);
        filter.setUniqueIDConfigurations(uniqueIDConfigurations);
        filter.setFillLeftPad(fillLeftPad);
        this.scanningFilter = filter;
    }

    public void clearFilter() {
        this.scanningFilter = new ScanningUniqueIDConfigurationsFilter(null);
    }

    public void setScanConsumer(ScanConsumer scanConsumer) {
        this.scanConsumer = scanConsumer;
    }


    /**
     * Clears the devices' barcode sets and resets the last barcode only while no code has been
     * shown. It then makes this field the controller's single active listener, displacing any
     * other.
     */
    public void startReading() {
        resetBarcodesScanned();
        if (!wasIDCodeDisplayed) {
            resetLastBarcodeScanned();
        }
        SingleReadController.getInstance().addScanListener(this);
    }

    public void stopReading() {
        SingleReadController.getInstance().removeScanListener(this);
    }

    public void shutdown() {
        // Set before the controller call, so events or completions that arrive afterwards return
        // early.
        setScanFinished(true);
        SingleReadController.getInstance().shutdown(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String IDCode = getText();
        // Enter with empty text is ignored; typed codes go through the same filter path with
        // scanFromDevice false.
        if (!IDCode.isEmpty()) {
            MultiReadScanEvent event = new MultiReadScanEvent(IDCode);
            callTaskOnEDT(event, false);
        }
    }

    private void processScannedIDCode(MultiReadScanEvent event) {
        // Detaching first blocks further device events while this one is processed.
        stopReading();
        ExecutorService callScanConsumerService = null;
        try {
            callScanConsumerService = Executors.newSingleThreadExecutor();
            // The single-thread executor posts callTask back onto the dispatch thread from a
            // worker thread. shutdown in finally still lets the submitted task run, and the thread
            // then ends.
            callScanConsumerService.execute(() -> callTaskOnEDT(event, true));
        } finally {
            if (callScanConsumerService != null) {
                callScanConsumerService.shutdown();
            }
        }
    }

    protected void callTaskOnEDT(final MultiReadScanEvent event, Boolean scanFromDevice) {
        ABSUtil.executeOnEventDispatchThreadSilently(() -> callTask(event, scanFromDevice));
    }

    private void callTask(MultiReadScanEvent event, Boolean scanFromDevice) {
        // The filter returns a new event; an invalid event with a null message counts as a
        // rejected tag. An invalid event with a message still updates the field and reaches the
        // consumer with isValid false.
        MultiReadScanEvent newEvent = scanningFilter.getValidEvent(event);
        ScanEvent scanEvent = new ScanEvent(newEvent.getBarcode(),
                newEvent.isValid(),
                newEvent.getMessage());

        if (tagFilterIsNotValid(newEvent)) {
            // A rejected tag updates nothing and reaches no consumer; reading restarts only when
            // automatic restart is on.
            if (startReadingAfterTaskCompleted) {
                scanTaskCompleted(scanEvent);
            }
            return;
        }
        updateTextFieldWithNewBarcode(newEvent, scanFromDevice);
        selectAll();
        if (scanConsumer != null) {
            JABSSearchMenuItem searchDlg = null;
            try {
                // Any failure fetching the search dialog is treated as no dialog.
                searchDlg = MainFrame.getInstance().getABSMenuBar().getSearchDlg();
            } catch (Exception e) {
                //do nothing
            }
            // Completion is chained only with automatic restart on, scanning not finished and no
            // visible search dialog. Otherwise the consumer runs alone, and after a device scan
            // the field stays detached until startReading is called.
            if (startReadingAfterTaskCompleted && !scanFinished && (searchDlg == null || !searchDlg.isVisible())) {
                scanConsumer.andThen(this::scanTaskCompleted).accept(scanEvent);
            } else {
                scanConsumer.accept(scanEvent);
            }
        }
    }

    /**
     * Overridable hook that receives whether the code came from a device.
     */
    protected void updateTextFieldWithNewBarcode(MultiReadScanEvent newEvent, Boolean scanFromDevice) {
        setText(newEvent.getBarcode());
    }

    public void scanTaskCompleted(ScanEvent event) {
        if (scanFinished) {
            return;
        }
        // This starts the devices and rebuilds the panel even when the checks below keep the field
        // from re-registering as listener.
        initializeAndStartReading();
        JABSSearchMenuItem searchDlg = null;

        try {
            searchDlg = MainFrame.getInstance().getABSMenuBar().getSearchDlg();
        } catch (Exception e) {
            //do nothing
        }
        if (restartReadingAfterScanCompleted && !scanFinished && (searchDlg == null || !searchDlg.isVisible())) {
            startReading();
        } else {
            this.restartReadingAfterScanCompleted = true; // reset to the default
        }
    }

    private boolean tagFilterIsNotValid(MultiReadScanEvent newEvent) {
        // For example valid=false with message "x" is not a tag rejection; valid=false with a null
        // message is.
        return !newEvent.isValid() && newEvent.getMessage() == null;
    }

    @Override
    public void multiReadScanPerformed(final MultiReadScanEvent event) {
        try {
            // After shutdown, device events are dropped before reaching the dispatch thread.
            if (scanFinished) {
                return;
            }
            ABSUtil.executeOnEventDispatchThread(() -> processScannedIDCode(event));
        } catch (InvocationTargetException | InterruptedException e) {
            // The checked exceptions from the dispatch call go to ExceptionHandler instead of the
            // caller.
            ExceptionHandler.handle(e);
        }
    }

    public JPanel getCOMDevicesPanel() {
        return addressDevicePanel;
    }

    public void resetBarcodesScanned() {
        SingleReadController.getInstance().clearBarcodeScanned();
    }

    private void createAddressDevicePanel() {
        if (addressDevicePanel == null) {
            addressDevicePanel = new JPanel();
        } else {
            // Reused panels are emptied and refilled, so the panel reference returned by
            // getCOMDevicesPanel stays the same.
            addressDevicePanel.removeAll();
        }
        addressDevicePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        addressDevicePanel.setOpaque(false);
        List<MultiReadDevice> connectedDevices = SingleReadController.getInstance().getDevices();
        // Drops panels for devices the controller no longer lists. Surviving devices keep their
        // panels, new ones get created panels, and all are added in device-list order.
        addressScanPanels.keySet().retainAll(connectedDevices);
        connectedDevices
                .stream()
                .map(device -> addressScanPanels.computeIfAbsent(device, this::createAddressScanPanel))
                .forEach(addressDevicePanel::add);
        addressDevicePanel.updateUI();
    }

    private DeviceAddressScanPanel createAddressScanPanel(MultiReadDevice device) {
        DeviceAddressScanPanel addressScanPanel = new DeviceAddressScanPanel(device.getDeviceInfo(), false);
        device.addDeviceConnectionListener(addressScanPanel);
        device.addSensorStateListener(addressScanPanel);
        // Pushes the current connection status once, so the panel is correct before the first
        // change event.
        addressScanPanel.connectionStatusChanged(new DeviceConnectionStatusEvent(device.getReaderConnectionStatus()));
        return addressScanPanel;
    }

    public BarCodeReader getSortingSystemDevice() {
        return SingleReadController.getInstance().getSystemDeviceOfType("SRT");
    }

    public BarCodeReader getSerialPrinter() {
        return SingleReadController.getInstance().getSystemDeviceOfType("PRN");
    }

    public void setShouldValidateOnlyContainers() {
        this.scanningFilter = new ScanningOnlyContainerFilter(this.scanningFilter);
    }

    public void setShouldNotValidateContainers() {
        this.scanningFilter = new ScanningNoContainerFilter(this.scanningFilter);
    }

    @Override
    public void setText(String t) {
        // Only a non-empty upper-cased value becomes lastScanIDCode, so clearing the field with ""
        // or null keeps the previous code.
        String text = t != null ? t.toUpperCase() : null;
        super.setText(text);
        if (text != null && !text.isEmpty()) {
            lastScanIDCode = text;
        }
        if (t != null && !t.isEmpty()) {
            wasIDCodeDisplayed = true;
        }
    }

    public String getLastScanIDCode() {
        return lastScanIDCode;
    }

    public void setRestartReadingAfterScanCompleted(boolean restartReadingAfterScanCompleted) {
        this.restartReadingAfterScanCompleted = restartReadingAfterScanCompleted;
    }

    public boolean checkEvent(MultiReadScanEvent event) {
        // Runs the same filter chain as callTask but changes neither the field nor the consumer.
        MultiReadScanEvent newEvent = scanningFilter.getValidEvent(event);
        return newEvent.isValid();
    }

    public void resetLastBarcodeScanned() {
        SingleReadController.getInstance().resetLastBarcodeScanned();
    }
}
