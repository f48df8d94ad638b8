/*
 * Base Swing panel for a multi-read scan screen. It shows the batch contents, the rejection
 * reasons, live counters and a validation percentage. The constructor builds a BorderLayout: a
 * center panel, then subclass hooks for the details panel, batch table and rejection table, then
 * the east info panels and a south button bar. initializeMultiReadController must be called
 * afterwards. It creates the controller, adds one address panel per device, and registers this
 * panel as a validation, scan and antenna listener on the controller's container. Those callbacks
 * hand work to the event dispatch thread, which repopulates tables, recomputes counts and recolors
 * the process panel. The stored antennaStatus suppresses validation updates while IDLE.
 */
package obvatia.scan.multiread.view;

import obvatia.bl.scan.IMultiReadBatchContents;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.comm.MultiReadScanEvent;
import obvatia.forms.scan.MultiReadBatchContentsTable;
import obvatia.forms.scan.MultiReadExceptionReasonIssueInfoTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadController;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.exceptions.ClientExceptionManager;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.exceptions.ExceptionManager;
import obvatia.scan.multiread.listeners.MultiReadAntennaStatusListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.multiread.listeners.MultiReadValidationListener;
import obvatia.scan.multiread.tasks.ValidationPercentageCalculator;
import obvatia.scan.multiread.view.contentdetailspanels.ContentDetailsPanel;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.scan.multiread.view.factory.MultiReadInfoPanelFactory;
import obvatia.scan.multiread.view.factory.ProcessScanInfoPanelFactory;
import obvatia.scan.multiread.view.infopanel.GenericMultiReadInfoPanel;
import obvatia.scan.multiread.view.listeners.GeneralMultiReadPanelActionListener;
import obvatia.scan.multiread.view.processinfopanel.GenericProcessScanInfoPanel;
import obvatia.scan.multiread.view.scanbuttons.ScanButtonsDimensionsFactory;
import obvatia.scan.multiread.view.table.IMultiReadBatchContentsTable;
import obvatia.scan.multiread.view.table.IMultiReadExceptionReasonInfoTable;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public abstract class GeneralMultiReadPanel extends JPanel implements MultiReadValidationListener,
        MultiReadScanListener, MultiReadAntennaStatusListener {

    /**
     * Null until initializeMultiReadController runs, so getController, shutdown and the listener
     * registration all depend on that call having been made.
     */
    private MultiReadController multiReadController;
    protected JPanel eastPanel;
    protected JPanel centerPanel;
    private JPanel addressDevicePanel;
    protected GenericMultiReadInfoPanel multiReadInfoPanel;
    protected GenericProcessScanInfoPanel processScanInfoPanel;
    protected ContentDetailsPanel batchContentsDetailsPanel;
    protected IMultiReadBatchContentsTable batchContentsTable;
    protected IMultiReadExceptionReasonInfoTable rejectionReasonsTable;
    protected JPanel southPanel;
    /**
     * Passed to every panel and table factory; the value 5 also keeps the rejection table out of
     * the east panel.
     */
    protected int screenType;
    /**
     * Starts IDLE and is overwritten at the end of antennaStatusChanged, so helpers called there
     * still see the previous status.
     */
    protected AntennaStatus antennaStatus = AntennaStatus.IDLE;
    /**
     * Guards shutdown so a second call does nothing.
     */
    private boolean isShuttingDown;
    /**
     * Last virtual bundle count fetched from the server for the current batch.
     */
    private int virtualAdded;
    private List<GeneralMultiReadPanelActionListener> panelActionListeners;

    protected Logger logger = Logger.getLogger(this.getClass());

    public GeneralMultiReadPanel(int screenType) {
        this.screenType = screenType;
        panelActionListeners = new ArrayList<GeneralMultiReadPanelActionListener>();
        this.setLayout(new BorderLayout());

        // Order matters: the subclass hooks add tables into centerPanel, so it must exist first,
        // and initEastPanel inspects rejectionReasonsTable, so that table must be created before
        // it. These hooks run inside the super constructor, before subclass field initializers and
        // constructor bodies, so they cannot rely on subclass fields.
        loadConfigurations();
        initCenterPanel();
        initBatchContentsDetailsPanel();
        initBatchContentTable();
        initRejectionReasonTable();
        initEastPanel();
        initSouthPanel();
    }

    public void initializeMultiReadController(int screen) {
        initializeMultiReadController(screen, false);
    }

    /**
     * Call once, after construction. Listeners are attached only after the device panels exist,
     * and reading may start before the batch table is preloaded.
     */
    public void initializeMultiReadController(int screen, boolean startReading) {
        multiReadController = new MultiReadController(screen, getExceptionManager());
        multiReadController.initializeMultiReadController();
        createAddressDevicePanel();
        addReaderStatusListeners();
        addValidationListeners();
        addScanListeners();
        addAntennaStatusListeners();

        if (startReading) {
            getController().startReading();
        }

        if (shouldPopulateTableAtInitialization()) {
            populateTablesAtInitialization();
        }

        // Publishes a shared "VIRTUAL" flag through the fixed-parameters singleton; shutdown
        // clears all such parameters again.
        if (shouldDisplayVirtualBundles()) {
            MultiReadFixedParametersManager.getInstance().setParamter("VIRTUAL", Boolean.TRUE);
        } 
    }

    private void populateTablesAtInitialization() {
        batchContentsTable.populate();
    }

    /**
     * Overridable hook; the default creates a new ClientExceptionManager on every call.
     */
    protected ExceptionManager getExceptionManager() {
        return new ClientExceptionManager();
    }

    private void createAddressDevicePanel() {
        addressDevicePanel = new JPanel();
        addressDevicePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        addressDevicePanel.setOpaque(false);

        // Builds one DeviceAddressScanPanel per controller device, added in the order the
        // controller returns them.
        List<MultiReadDevice> connectedDevices = multiReadController.getDevices();
        connectedDevices.stream().map(device -> createAddressScanPanel(device)).forEach(addressDevicePanel::add);
    }

    private void addReaderStatusListeners() {
        multiReadController.addReadingStatusListenersToAllDevices(multiReadInfoPanel);
    }

    private void addValidationListeners() {
        multiReadController.getContainer().addMultiReadValidationListener(this);
    }

    private void addScanListeners() {
        multiReadController.getContainer().addMultiReadScanListener(this);
    }

    private void addAntennaStatusListeners() {
        getController().getContainer().addMultiReadAntennaStatusListener(this);
    }

    private DeviceAddressScanPanel createAddressScanPanel(MultiReadDevice device) {
        DeviceAddressScanPanel addressScanPanel = new DeviceAddressScanPanel(device.getDeviceInfo(), isSensorControlled());
        device.addDeviceConnectionListener(addressScanPanel);
        device.addSensorStateListener(addressScanPanel);
        // Pushes the device's current connection status straight away, so the panel is correct
        // before the device fires its first change event.
        addressScanPanel.connectionStatusChanged(new DeviceConnectionStatusEvent(device.getReaderConnectionStatus()));
        return addressScanPanel;
    }

    private void initCenterPanel() {
        centerPanel = new JPanel(new BorderLayout());
        add(centerPanel);
    }

    private void initEastPanel() {
        ABSGridBagPanel northEastPanel = new ABSGridBagPanel();

        multiReadInfoPanel = MultiReadInfoPanelFactory.getMultiReadInfoPanel(screenType);
        processScanInfoPanel = ProcessScanInfoPanelFactory.getProcessScanInfoPanel(screenType);
        
        northEastPanel.addFilledComponent(multiReadInfoPanel, 1,1,2);
        northEastPanel.addFilledComponent(processScanInfoPanel, 2,1,2);
        
        // The rejection table is shown here only if it is a JPanel and the screen type is not 5;
        // otherwise it may still exist and be updated, just not laid out here.
        if (rejectionReasonsTable instanceof JPanel) {
            if (screenType != 5) {
                northEastPanel.addFilledComponent((JPanel) rejectionReasonsTable, 3,1);
            }
        }

        eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(northEastPanel, BorderLayout.NORTH);
        
        add(eastPanel,BorderLayout.EAST);
    }

    private void initSouthPanel() {
        // With a nonzero row count GridLayout ignores the column count, so the buttons share one
        // row in equal widths, with 20 px horizontal gaps.
        southPanel = new JPanel(new GridLayout(1, 10, 20, 0));
        add(southPanel, BorderLayout.SOUTH);
    }

    @Override
    public void multiReadBatchValidationFinished(MultiReadValidationEvent event) {
        try {
            // Snapshots both tables' collections on the calling thread before the work is handed
            // to the event dispatch thread; a missing rejection table yields null.
            Collection<?> batchContent = batchContentsTable.getCollection(null);
            Collection<?> rejectContent = rejectionReasonsTable != null ? rejectionReasonsTable.getCollection(null) : null;

            ABSUtil.executeOnEventDispatchThread(() -> doAfterEachValidation(event, batchContent, rejectContent));
        } catch (Exception e) {
            ExceptionHandlerFactory.getFactory().handle(e);
        }
    }

    protected void doAfterEachValidation(MultiReadValidationEvent event, Collection<?> batchContentList, Collection<?> rejectList) {
        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "]" + " [GeneralMultiReadPanel] " + "-> doAfterEachValidation()"
                + " antennaStatus = " + antennaStatus + " event.isIssueValidation() = " + event.isIssueValidation());

        // Validation results that arrive while the antenna is idle are dropped entirely.
        if (antennaStatus == AntennaStatus.IDLE) {
            return;
        }
        // Issue validations append to the existing rows and aggregate the rejections. Any other
        // validation replaces both tables from the earlier snapshots.
        if (event.isIssueValidation()) {

            if (event.getIssueData().getAllValidated() != null) {

                // The batch table receives the whole getAllValidated list, while the rejection
                // side below takes only the entries whose isValidatedOK is false.
                List<MultiReadDirectIssuePoolBatchContents> allValidEvents = event.getIssueData().getAllValidated();

                List<MultiReadDirectIssuePoolBatchContents> allInvalidEvents = event.getIssueData().getAllValidated()
                        .stream().filter(e -> e.isValidatedOK() == false).collect(Collectors.toList());
                ((MultiReadBatchContentsTable) batchContentsTable).getTableModel().getDataArray().addAll(allValidEvents);
                ((ABSTableSorter) ((MultiReadBatchContentsTable) batchContentsTable).getTable().getModel()).reallocateIndexes();
                ((MultiReadBatchContentsTable) batchContentsTable).getTableModel().populate(((MultiReadBatchContentsTable) batchContentsTable).getTableModel().getDataArray());

                // Works directly on the rejection table's live data array, or on a throwaway list
                // when there is no rejection table.
                List<MultiReadDirectIssuePoolBatchContents> alreadyExistingInvalidEvents = rejectionReasonsTable != null ? ((MultiReadExceptionReasonIssueInfoTable) rejectionReasonsTable).getTableModel().getDataArray() : new ArrayList<>();
                boolean exists;
                // Groups rejections by error message. Example: existing rows A with quantity 2;
                // incoming invalid A, B, B gives A 3, then B is added with quantity 1, and the
                // second B matches that new row, so B ends at 2.
                for (IMultiReadBatchContents mrc : allInvalidEvents) {
                    exists = false;
                    for (MultiReadDirectIssuePoolBatchContents mrce : alreadyExistingInvalidEvents) {
                        if (mrce.getErrorMessage().equals(((MultiReadDirectIssuePoolBatchContents) mrc).getErrorMessage())) {
                            mrce.setQuantity(mrce.getQuantity() + 1);
                            exists = true;
                            break;
                        }
                    }
                    if (exists == false) {
                        ((MultiReadDirectIssuePoolBatchContents) mrc).setQuantity(1);
                        alreadyExistingInvalidEvents.add((MultiReadDirectIssuePoolBatchContents) mrc);
                    }
                }

                // Indexes are reallocated before populate is given the merged list, matching the
                // order used for the batch table above.
                if (rejectionReasonsTable != null) {
                    ((ABSTableSorter) ((MultiReadExceptionReasonIssueInfoTable) rejectionReasonsTable).getTable().getModel()).reallocateIndexes();
                    ((MultiReadExceptionReasonIssueInfoTable) rejectionReasonsTable).getTableModel().populate(alreadyExistingInvalidEvents);
                }
            }

        } else {
            // Non-issue path: both tables are fully replaced by the collections captured in
            // multiReadBatchValidationFinished.
            batchContentsTable.getTableModel().populate(batchContentList);

            if (rejectionReasonsTable != null) {
                rejectionReasonsTable.getTableModel().populate(rejectList);
            }
        }
    }

    @Override
    public void multiReadBatchValidationStarted() {
        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [GeneralMultiReadPanel] -> multiReadBatchValidationStarted()");

        try {
            // Failures of the hand-off itself go to the shared exception handler, not to the
            // caller.
            ABSUtil.executeOnEventDispatchThread(() -> doAtEachValidation());
        } catch (InvocationTargetException | InterruptedException e) {
            ExceptionHandlerFactory.getFactory().handle(e);
        }
    }

    /**
     * Skipped while IDLE; otherwise refreshes the virtual bundle count (if enabled), then the
     * counters and percentage.
     */
    protected void doAtEachValidation() {
        logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread() + "] [GeneralMultiReadPanel] ->"
                + " doAtEachValidation(): antennaStatus = " + antennaStatus);
        if (antennaStatus == AntennaStatus.IDLE) {
            return;
        }
        if (shouldDisplayVirtualBundles()) {
            updateVirtualBundles();
        }
        recalculatePercentage();
    }

    private void updateVirtualBundles() {
        // With no current batch there is no ID to query, so the displayed value is left unchanged.
        if (MultiReadScanBatchManager.getInstance().get() == null) {
            return;
        }
        try {
            // A server failure here is handled and leaves both virtualAdded and the label at their
            // old values.
            virtualAdded = ProxyAppServer.getInstance().getScanMgr().getVirtualNumberMultiRead(MultiReadScanBatchManager.getInstance().get().getID());
            multiReadInfoPanel.showVirtualBundlesValue(virtualAdded);
        } catch (Exception e) {
            ExceptionHandlerFactory.getFactory().handle(e);
        }
    }

    public MultiReadController getController() {
        return multiReadController;
    }

    public JPanel getAddressDevicePanel() {
        return addressDevicePanel;
    }

    /**
     * Requires initializeMultiReadController to have run, since it shuts the controller down; the
     * order is parameters, then controller, then tables.
     */
    public void shutdown() {
        if (isShuttingDown) {
            return;
        }
        isShuttingDown = true;
        MultiReadFixedParametersManager.getInstance().clearParamters();
        multiReadController.shutdown();
        batchContentsTable.actionDestroy(false);
        if (rejectionReasonsTable != null) {
            rejectionReasonsTable.actionDestroy(false);
        }
    }

    protected GenericMultiReadInfoPanel getMultiReadInfoPanel() {
        return multiReadInfoPanel;
    }

    protected GenericProcessScanInfoPanel getProcessScanInfoPanel() {
        return processScanInfoPanel;
    }

    /**
     * Screens that preload their batch table reload it instead of emptying it; the rejection table
     * is always emptied.
     */
    protected void clearTables() {
        if (shouldPopulateTableAtInitialization()) {
            batchContentsTable.populate();
        } else {
            batchContentsTable.clearTable();
        }
        if (rejectionReasonsTable != null) {
            rejectionReasonsTable.clearTable();
        }
    }

    @Override
    public void multiReadScanPerformed(MultiReadScanEvent event) {
        try {
            ABSUtil.executeOnEventDispatchThread(() -> doForEachScan());
        } catch (InvocationTargetException | InterruptedException e) {
            ExceptionHandlerFactory.getFactory().handle(e);
        }
    }

    private void doForEachScan() {
        logger.trace("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [GeneralMultiReadPanel] -> doForEachScan()");
        multiReadInfoPanel.doForEachScan();
        recalculatePercentage();
    }

    /**
     * Sends output list {2} only on a transition into READING. Repeated READING events send
     * nothing, because antennaStatus still holds the previous status at this point.
     */
    private void changeStatusToReadingAndSetOutput() {
        if (antennaStatus != AntennaStatus.READING) {
            getController().setOutput(Arrays.asList(new Integer[]{2}));
        }
    }

    /**
     * Shown scanned count is never below approved plus rejected. Example: total scanned 8,
     * approved 7, rejected 3 gives 10 scanned to the calculator and the label.
     */
    private void recalculatePercentage() {
        long approvedTags = batchContentsTable.getNoOfApprovedItems();
        long rejectedTags = rejectionReasonsTable != null ? rejectionReasonsTable.getNoOfRejectedItems() : 0;
        long scannedTagsToBeDisplay = multiReadInfoPanel.getTotalScanned();
        if (scannedTagsToBeDisplay < approvedTags + rejectedTags) {
            scannedTagsToBeDisplay = approvedTags + rejectedTags;
        }
        ValidationPercentageCalculator calculator = new ValidationPercentageCalculator(scannedTagsToBeDisplay, rejectedTags, approvedTags);
        int percentage = calculator.getValidationPercentage();
        multiReadInfoPanel.setNewValueToTheScannedTagsValueLabel((int) scannedTagsToBeDisplay);
        processScanInfoPanel.setPercentageValue(percentage);
        processScanInfoPanel.setApprovedValue(approvedTags);
        processScanInfoPanel.setRejectedValue(rejectedTags);

        changeColorForValidationPanel(percentage);
    }

    /**
     * Below 100 percent the panel is yellow with black text. At 100 percent or more it is red with
     * white text if any item was rejected, otherwise green with white text.
     */
    private void changeColorForValidationPanel(int percentage) {
        if (percentage >= 100) {
            long rejectedTags = rejectionReasonsTable != null ? rejectionReasonsTable.getNoOfRejectedItems() : 0;
            if (rejectedTags > 0) {
                processScanInfoPanel.setBackgroundColor(ABSStyleProperties.NEW_RED_COLOR);
                processScanInfoPanel.setLabelsForeground(Color.WHITE);
            } else {
                processScanInfoPanel.setBackgroundColor(ABSStyleProperties.NEW_GREEN_COLOR);
                processScanInfoPanel.setLabelsForeground(Color.WHITE);
            }
        } else {
            processScanInfoPanel.setBackgroundColor(ABSStyleProperties.NEW_YELLOW_COLOR);
            processScanInfoPanel.setLabelsForeground(Color.BLACK);
        }
    }

    /**
     * CUSTOM only shows a message and returns early, so it neither forwards to the info panel nor
     * changes the stored status.
     */
    @Override
    public void antennaStatusChanged(AntennaStateEvent antennaStatus) {
        if (antennaStatus.getAntennaStatus() == AntennaStatus.CUSTOM) {
            doForCustomAntennaStatus(antennaStatus);
            return;
        }

        multiReadInfoPanel.antennaStatusChanged(antennaStatus.getAntennaStatus());

        if (antennaStatus.getAntennaStatus() == AntennaStatus.DONE) {
            setOutputForDone();
        }

        if (antennaStatus.getAntennaStatus() == AntennaStatus.READING) {
            changeStatusToReadingAndSetOutput();
        }

        if (antennaStatus.getAntennaStatus() == AntennaStatus.IDLE) {
            clearVirtualBundles();
        }
        
        // Stored last, so setOutputForDone and changeStatusToReadingAndSetOutput compare against
        // the previous status.
        this.antennaStatus = antennaStatus.getAntennaStatus();
    }

    private void clearVirtualBundles() {
        multiReadInfoPanel.showVirtualBundlesValue(0);
    }

    private void doForCustomAntennaStatus(AntennaStateEvent antennaStatus) {
        multiReadInfoPanel.displayCustomStatusMessage(antennaStatus);
    }

    /**
     * Sends output list {3} only on the first DONE event after another status.
     */
    private void setOutputForDone() {
        if (antennaStatus != AntennaStatus.DONE) {
            getController().setOutput(Arrays.asList(new Integer[]{3}));
        }
    }

    /**
     * @param button - a <code>JButton</code> to enlarged
     */
    protected void enlargeButton(JButton button) {
        // Size and font all come from the same factory-provided dimension object, so every
        // enlarged button matches.
        button.setMaximumSize(ScanButtonsDimensionsFactory.getScanButtonsDimension().getScanButtonsDimension());
        button.setPreferredSize(ScanButtonsDimensionsFactory.getScanButtonsDimension().getScanButtonsDimension());
        button.setFont(ScanButtonsDimensionsFactory.getScanButtonsDimension().getScanButtonsFont());
    }

    public IMultiReadBatchContentsTable getBatchContentsTable() {
        return batchContentsTable;
    }

    /**
     * Adds a custom buttons bar on the bottom of the screen with a given
     * parameter
     *
     * @param buttons A <code>List</code> of buttons to be added in the surface
     */
    public void addAdditionalButtons(List<JButton> buttons) {
        // Buttons are added to the south bar in list order and enlarged after being added.
        buttons.forEach((b) -> {
            southPanel.add(b);
            enlargeButton(b);
        });
    }

    /**
     * No duplicate check: a listener added twice is notified twice, and remove drops one
     * occurrence.
     */
    public void addPanelActionListener(GeneralMultiReadPanelActionListener listener) {
        panelActionListeners.add(listener);
    }

    public void removePanelActionListener(GeneralMultiReadPanelActionListener listener) {
        panelActionListeners.remove(listener);
    }

    /**
     * Notifies listeners synchronously on the calling thread, in registration order.
     */
    protected void notifyPanelActionListeners(GeneralMultiReadPanelActionEvent event) {
        panelActionListeners.forEach((listener) -> {
            listener.generalPanelActionPerformed(event);
        });
    }

    /**
     * No-op hook, called first in the constructor before any panel exists.
     */
    protected void loadConfigurations() {
    }

    protected abstract boolean isSensorControlled();

    protected abstract void initBatchContentTable();

    protected abstract void initBatchContentsDetailsPanel();

    /**
     * An implementation may leave rejectionReasonsTable null; every use in this class checks for
     * that.
     */
    protected abstract void initRejectionReasonTable();

    /**
     * Also decides whether clearTables reloads or empties the batch table.
     */
    protected abstract boolean shouldPopulateTableAtInitialization();

    /**
     * Also decides whether the shared "VIRTUAL" parameter is set at controller initialization.
     */
    protected abstract boolean shouldDisplayVirtualBundles();

    public ContentDetailsPanel getBatchContentsDetailsPanel() {
        return batchContentsDetailsPanel;
    }
}
