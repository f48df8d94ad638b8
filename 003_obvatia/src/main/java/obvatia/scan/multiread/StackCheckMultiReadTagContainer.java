/*
 * Collects filtered barcode reads for a stack check, sends them in validate-only batches to a
 * work-stealing pool, and keeps the results until processValidatedItems or rejectValidatedItems
 * drains them. Reads flow through multiReadScanPerformed into eventsScanned. A single-thread
 * scheduler checks a WorkstationValidationRule on each interval. In stack mode 2 it also waits for
 * a Wilgengroep interface request when that interface is configured. Each task calls back through
 * multiReadBatchValidationFinished, which notifies validation listeners and stores results that
 * are not processing under a write lock. Scan-again events are forwarded to listeners registered
 * here.
 */
package obvatia.scan.multiread;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.comm.MultiReadScanEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.events.TCPMultiReadScanEvent;
import obvatia.scan.multiread.listeners.MultiReadAntennaStatusListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.multiread.listeners.MultiReadValidationListener;
import obvatia.scan.multiread.tagfilters.ScanningFilter;
import obvatia.scan.multiread.tagfilters.ScanningFilterMultiReadFactory;
import obvatia.scan.multiread.tasks.TaskOperationType;
import obvatia.scan.multiread.tasks.ValidateAndProcessTask;
import obvatia.scan.multiread.tasks.ValidateAndProcessTaskFactory;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class StackCheckMultiReadTagContainer implements MultiReadTagContainer {

    private Logger logger = Logger.getLogger(getClass());
    private int screen;
    private ExecutorService taskService;
    private ScheduledExecutorService consumerService;
    private ReadWriteLock validationLock;
    private Set<MultiReadScanEvent> eventsScanned;
    private Set<MultiReadValidationEvent> eventsValidated;
    private long lastScannedTimestamp;
    private Set<MultiReadValidationListener> validationListeners;
    private Set<MultiReadScanListener> scanListeners;
    private Set<MultiReadScanAgainListener> scanAgainListeners;
    private Set<MultiReadAntennaStatusListener> antennaStatusListeners;
    /**
     * True when the app server reports the AUTOSTACKCHECKINTERFACE module for the current plant's
     * code. It stays false if that lookup throws.
     */
    private boolean hasAutoStackCheckInterface;
    private ScanningFilter scanningFilter;
    /**
     * Last request passed to wilgengroepMessageReceived, or null until one arrives.
     * shouldSendToValidation checks only whether it is present.
     */
    private WilgengroepInterfaceRequest wilgengroepInterfaceRequest;

    public StackCheckMultiReadTagContainer(int screen) {
        this.screen = screen;
        // A failed lookup is handled and construction continues with the flag false, so the
        // container still starts without the server's answer.
        try {
            hasAutoStackCheckInterface = ProxyAppServer.getInstance().
                    hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().
                            getCode(), "AUTOSTACKCHECKINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Work-stealing pool, so several validation tasks may run in parallel. Their results can
        // reach multiReadBatchValidationFinished from different threads in any order, and the
        // write lock keeps updates to eventsValidated apart.
        this.taskService = Executors.newWorkStealingPool();
        this.consumerService = Executors.newSingleThreadScheduledExecutor();
        this.eventsScanned = Collections.synchronizedSet(new HashSet<>());
        this.eventsValidated = Collections.synchronizedSet(new HashSet<>());
        this.validationLock = new ReentrantReadWriteLock();
        this.validationListeners = new CopyOnWriteArraySet<>();
        this.scanListeners = new CopyOnWriteArraySet<>();
        this.scanAgainListeners = new CopyOnWriteArraySet<>();
        this.antennaStatusListeners = new CopyOnWriteArraySet<>();
        this.scanningFilter = ScanningFilterMultiReadFactory.createScanningFilter(screen);
        // The periodic check is started last, after every field it reads has been set.
        initConsumerThread();
    }

    private void initConsumerThread() {
        long tagValidationInterval = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getTagValidationInterval();
        // Fixed delay: each check starts one interval after the previous one ends, and the first
        // check runs after one interval.
        consumerService.scheduleWithFixedDelay(this::sendProcessAndValidationTaskWhenNeeded,
                tagValidationInterval,
                tagValidationInterval,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized with sendProcessAndValidationTaskWhenNeeded, so no read can land between the
     * batch copy and the clear. A non-null barcode marks a tag read; anything else is treated as a
     * status message.
     */
    @Override
    public synchronized void multiReadScanPerformed(MultiReadScanEvent event) {

        if (event.getBarcode() != null) {
            doForBarcodeEvent(event);
        } else {
            processReadStatusMessage(event);
        }
    }

    @Override
    public synchronized void sendProcessAndValidationTaskWhenNeeded() {
        if (shouldSendToValidation()) {
            sendProcessAndValidationTask();
        }
    }

    /**
     * Every incoming barcode is logged before filtering. The filter may replace the event, so the
     * returned instance is the one checked and stored, and an invalid one is dropped silently.
     */
    private void doForBarcodeEvent(MultiReadScanEvent event) {

        logger.info(LocalDateTime.now() + " --> doForBarcodeEvent " + event.getBarcode());
        if (scanningFilter != null) {
            event = scanningFilter.getValidEvent(event);
            if (!event.isValid()) {
                return;
            }
        }
        eventsScanned.add(event);
        lastScannedTimestamp = System.currentTimeMillis();
        notifyAntennaStatusListeners(new AntennaStateEvent(AntennaStatus.READING));
        notifyAllContainerScanListeners(event);
    }

    /**
     * Callback from each submitted task. Listeners are notified and then the result is stored,
     * both under the write lock. Results flagged as processing are only broadcast.
     */
    @Override
    public void multiReadBatchValidationFinished(MultiReadValidationEvent event) {

        try {
            validationLock.writeLock().lock();
            notifyAllContainerValidationListeners(event);
            if (!event.isProcessing()) {
                eventsValidated.add(event);
            }
        } finally {
            validationLock.writeLock().unlock();
        }
    }

    @Override
    public void multiReadBatchValidationStarted() {
        validationListeners.forEach(validationListener -> validationListener.multiReadBatchValidationStarted());
    }

    @Override
    public void addMultiReadValidationListener(MultiReadValidationListener listener) {
        validationListeners.add(listener);
    }

    @Override
    public void removeMultiReadValidationListener(MultiReadValidationListener listener) {
        validationListeners.remove(listener);
    }

    private void notifyAllContainerValidationListeners(MultiReadValidationEvent event) {
        validationListeners.forEach(validationListener -> validationListener.multiReadBatchValidationFinished(event));
    }

    @Override
    public void addMultiReadScanListener(MultiReadScanListener listener) {
        scanListeners.add(listener);
    }

    @Override
    public void removeMultiReadScanListener(MultiReadScanListener listener) {
        scanListeners.remove(listener);
    }

    private void notifyAllContainerScanListeners(MultiReadScanEvent event) {
        scanListeners.forEach(scanListener -> scanListener.multiReadScanPerformed(event));
    }

    /**
     * Listeners registered here are fed by multiReadScanPerformedAgain.
     */
    @Override
    public void addMultiReadScanAgainListener(MultiReadScanAgainListener listener) {
        scanAgainListeners.add(listener);
    }

    @Override
    public void removeMultiReadScanAgainListener(MultiReadScanAgainListener listener) {
        scanAgainListeners.remove(listener);
    }

    private void notifyAllContainerScanAgainListeners(MultiReadScanEvent event) {
        scanAgainListeners.forEach(scanListener -> scanListener.multiReadScanPerformedAgain(event));
    }

    @Override
    public void addMultiReadAntennaStatusListener(MultiReadAntennaStatusListener listener) {
        antennaStatusListeners.add(listener);
    }

    @Override
    public void removeMultiReadAntennaStatusListener(MultiReadAntennaStatusListener listener) {
        antennaStatusListeners.remove(listener);
    }

    private void notifyAntennaStatusListeners(AntennaStateEvent status) {
        antennaStatusListeners.forEach(listener -> listener.antennaStatusChanged(status));
    }

    /**
     * There is no check on earlier tasks: each positive tick submits a new VALIDATE task with a
     * snapshot of the pending reads, even while a previous task is still running. Copying before
     * the clear gives the task its own set.
     */
    private void sendProcessAndValidationTask() {
        Set<MultiReadScanEvent> eventsCopy = eventsScanned.stream().collect(Collectors.toSet());
        eventsScanned.clear();

        ValidateAndProcessTask validateAndProcessTask =
                ValidateAndProcessTaskFactory.getTask(screen, TaskOperationType.VALIDATE, eventsCopy);
        validateAndProcessTask.addMultiReadValidationListener(this);
        taskService.execute(validateAndProcessTask);
    }

    /**
     * Zeroes the timestamp and broadcasts DONE whenever the rule reports stable time, whatever the
     * number of stored results. The rule's stack-check verdict is then narrowed by the stack mode;
     * outside mode 2 it stands unchanged.
     */
    private boolean shouldSendToValidation() {
        WorkstationValidationRule workstationValidationRule = new WorkstationValidationRule(eventsScanned.size(), lastScannedTimestamp);
        if (workstationValidationRule.stableTimeReached()) {
            lastScannedTimestamp = 0L;
            notifyAntennaStatusListeners(new AntennaStateEvent(AntennaStatus.DONE));
        }

        boolean shouldProcess = workstationValidationRule.validationShouldBeDoneStackCheck();
        if (shouldProcess) {
            // The stackmode parameter must be present as an Integer; a missing entry throws on
            // unboxing.
            int currentStackCheckMode = (Integer) MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");
            boolean hasWilgengroepInterface = ConfigurationFactory.getConfigurationManager().getStackCheckProperties().isWilgengroepInterface();
            // True only when the server module, the configuration flag and a received request are
            // all present.
            boolean shouldProcessForWInterface = hasAutoStackCheckInterface &&
                    hasWilgengroepInterface &&
                    wilgengroepInterfaceRequest != null;

            // in stack mode 2 the interface request must have arrived when the interface is configured
            shouldProcess = shouldProcess &&
                    (currentStackCheckMode != 2 ||
                            (currentStackCheckMode == 2 && (shouldProcessForWInterface || !hasWilgengroepInterface)));
        }
        // Worked case: mode 2 with the interface configured and the module present but no request
        // yet gives false, so the reads wait for a later tick. Mode 2 with the interface not
        // configured keeps the rule's answer.
        return shouldProcess;
    }

    /**
     * Stops the task pool before the scheduler, passing 1000L to the shared helper for each.
     */
    @Override
    public void shutdownContainer() {
        ABSUtil.shutdownAndAwaitTerminationExecutorService(taskService, 1000L);
        ABSUtil.shutdownAndAwaitTerminationExecutorService(consumerService, 1000L);
    }

    @Override
    public MultiReadScanBatch createMultiReadScanBatch() {
        return MultiReadScanBatchManager.getInstance().createNewMultiReadScanBatchRecord();
    }

    @Override
    public void deleteMultiReadScanBatch() {
        MultiReadScanBatchManager.getInstance().deleteMultiReadScanBatchRecord();
    }

    /**
     * Every stored result contributes all its scan events, with no OK filter. The merged set runs
     * as a PROCESS task synchronously on the caller's thread under the write lock, and the set is
     * cleared only after run returns.
     */
    @Override
    public void processValidatedItems() {
        try {
            validationLock.writeLock().lock();
            Set<MultiReadScanEvent> scanEventsToProcess = new HashSet<>();
            for (MultiReadValidationEvent ev : eventsValidated) {
                scanEventsToProcess.addAll(ev.getScanEvents().stream().collect(Collectors.toSet()));
            }
            ValidateAndProcessTask validateAndProcessTask =
                    ValidateAndProcessTaskFactory.getTask(screen, TaskOperationType.PROCESS, scanEventsToProcess);
            validateAndProcessTask.run();
            eventsValidated.clear();
        } finally {
            validationLock.writeLock().unlock();
        }
    }

    /**
     * Drops every stored result without processing it, under the same write lock that
     * processValidatedItems uses.
     */
    public void rejectValidatedItems() {
        try {
            validationLock.writeLock().lock();
            eventsValidated.clear();
        } finally {
            validationLock.writeLock().unlock();
        }
    }

    /**
     * Restarts the stable-time measurement from now without needing a new read.
     */
    @Override
    public void resetStableTime() {
        lastScannedTimestamp = System.currentTimeMillis();
    }

    /**
     * Only TCPMultiReadScanEvent status messages are forwarded, wrapped in a CUSTOM antenna event;
     * any other kind is ignored.
     */
    private void processReadStatusMessage(MultiReadScanEvent event) {
        if (event instanceof TCPMultiReadScanEvent) {
            AntennaStateEvent ev = new AntennaStateEvent(AntennaStatus.CUSTOM);
            ev.setScanEvent((TCPMultiReadScanEvent) event);
            notifyAntennaStatusListeners(ev);
        }
    }

    /**
     * Stores the request for the mode-2 gate in shouldSendToValidation; a later call replaces it.
     */
    public void wilgengroepMessageReceived(WilgengroepInterfaceRequest event) {
        this.wilgengroepInterfaceRequest = event;
    }

    /**
     * Forwards straight to the scan-again listeners on the caller's thread, without filtering and
     * without touching the pending reads.
     */
    @Override
    public void multiReadScanPerformedAgain(MultiReadScanEvent event) {
        notifyAllContainerScanAgainListeners(event);
    }

}
