/*
 * Collects filtered barcode reads from a multi-read antenna, sends them in batches to a validation
 * task on a background thread, and keeps the results until a caller processes or rejects them.
 * Reads arrive through multiReadScanPerformed and go into eventsScanned. A single-thread scheduler
 * checks a WorkstationValidationRule on each interval. When the rule agrees and no earlier task is
 * still running, the pending reads are moved into a ValidateAndProcessTask. That task reports back
 * through multiReadBatchValidationFinished, which notifies validation listeners and stores results
 * that are not processing in eventsValidated until processValidatedItems or rejectValidatedItems
 * drains them.
 */
package obvatia.scan.multiread;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.comm.MultiReadScanEvent;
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
import obvatia.util.ABSUtil;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class SimpleMultiReadTagContainer implements MultiReadTagContainer {

    private Logger logger = Logger.getLogger(SimpleMultiReadTagContainer.class);
    private int screen;
    private ExecutorService taskService;
    /**
     * Result of the last submitted validation task. sendProcessAndValidationTask uses it to keep
     * at most one batch in flight, and it stays null until the first submission.
     */
    private Future<?> taskServiceFuture;
    /**
     * Runs sendProcessAndValidationTaskWhenNeeded on a fixed delay. It is separate from
     * taskService, so the periodic check keeps running while a validation task is busy.
     */
    private ScheduledExecutorService consumerService;
    /**
     * Write-locked by the three methods that change eventsValidated. A validation result therefore
     * cannot be stored while processValidatedItems or rejectValidatedItems is reading or clearing
     * the set.
     */
    private ReadWriteLock validationLock;
    /**
     * Reads accepted since the last batch handoff. doForBarcodeEvent fills it, and it is emptied
     * when a batch is submitted.
     */
    private Set<MultiReadScanEvent> eventsScanned;
    /**
     * Validation results waiting for a process or reject decision. Results flagged as processing
     * are never stored here.
     */
    private Set<MultiReadValidationEvent> eventsValidated;
    /**
     * Time of the last accepted read in epoch milliseconds. It is zeroed once a stable batch is
     * fully validated or nothing is pending, and resetStableTime sets it to now.
     */
    private long lastScannedTimestamp;
    private Set<MultiReadValidationListener> validationListeners;
    private Set<MultiReadScanListener> scanListeners;
    private Set<MultiReadAntennaStatusListener> antennaStatusListeners;
    /**
     * When true, batches are only validated and kept for confirmation. When false, the task is
     * asked to validate and process in one go. The value comes from workstation settings at
     * construction and can be overridden through setAllowConfirmScans.
     */
    private boolean allowConfirmScans;
    /**
     * When null, every barcode read is accepted without filtering.
     */
    private ScanningFilter scanningFilter;

    public SimpleMultiReadTagContainer(int screen) {
        this.screen = screen;
        // Single-thread executor, so this container's validation tasks run one after another on
        // the same thread.
        this.taskService = Executors.newSingleThreadScheduledExecutor();
        this.consumerService = Executors.newSingleThreadScheduledExecutor();
        this.eventsScanned = Collections.synchronizedSet(new HashSet<>());
        this.eventsValidated = Collections.synchronizedSet(new HashSet<>());
        this.validationLock = new ReentrantReadWriteLock();
        this.validationListeners = new CopyOnWriteArraySet<>();
        this.scanListeners = new CopyOnWriteArraySet<>();
        this.antennaStatusListeners = new CopyOnWriteArraySet<>();
        this.allowConfirmScans = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().isConfirmMultiReadScans();
        this.scanningFilter = ScanningFilterMultiReadFactory.createScanningFilter(screen);
        // The periodic check is started last, after every field it reads has been set.
        initConsumerThread();
    }

    public void setAllowConfirmScans(boolean allowConfirmScans) {
        this.allowConfirmScans = allowConfirmScans;
    }

    private void initConsumerThread() {
        long tagValidationInterval = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getTagValidationInterval();
        // Uses fixed delay, not fixed rate: the next check starts one interval after the previous
        // one ends, so a slow check never overlaps itself. For an interval of 500, the first check
        // runs 500 ms after construction.
        consumerService.scheduleWithFixedDelay(this::sendProcessAndValidationTaskWhenNeeded,
                tagValidationInterval,
                tagValidationInterval,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized with sendProcessAndValidationTaskWhenNeeded, so no read can be added between
     * the batch copy and the clearing of eventsScanned. A non-null barcode marks a tag read;
     * anything else is treated as a reader status message.
     */
    @Override
    public synchronized void multiReadScanPerformed(MultiReadScanEvent event) {

        if (event.getBarcode() != null) {
            doForBarcodeEvent(event);
        } else {
            processReadStatusMessage(event);
        }

    }

    /**
     * Runs on the consumer thread on each interval. Validation listeners are told a batch has
     * started on every tick, even when the rule decides nothing is sent.
     */
    @Override
    public synchronized void sendProcessAndValidationTaskWhenNeeded() {
        multiReadBatchValidationStarted();
        boolean shouldSendToValidation = shouldSendToValidation();
        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + " ] [SimpleMultiReadTagContainer] shouldSendToValidation = " + shouldSendToValidation);
        if (shouldSendToValidation) {
            sendProcessAndValidationTask();
        }

    }

    /**
     * The filter may swap the event for another one, so the returned instance is the one checked
     * and stored. An invalid result is dropped without touching the timestamp or the listeners.
     * Duplicate reads collapse in the set by MultiReadScanEvent equality, yet each accepted read
     * still refreshes lastScannedTimestamp and notifies listeners.
     */
    private void doForBarcodeEvent(MultiReadScanEvent event) {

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
     * Callback from the submitted ValidateAndProcessTask, running on the task thread rather than
     * the consumer thread. Listeners are notified before the result is stored, and both steps
     * happen under the write lock. Results with isProcessing set are only broadcast and never kept
     * for a later process or reject.
     */
    @Override
    public void multiReadBatchValidationFinished(MultiReadValidationEvent event) {

        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [" + "SimpleMultiReadTagContainer] -> multiReadBatchValidationFinished() begin");
        try {
            validationLock.writeLock().lock();
            notifyAllContainerValidationListeners(event);
            if (!event.isProcessing()) {
                eventsValidated.add(event);
            }
        } finally {
            validationLock.writeLock().unlock();
        }
        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [" + "SimpleMultiReadTagContainer] -> multiReadBatchValidationFinished() end");
    }

    /**
     * Broadcast only; no container state changes here.
     */
    @Override
    public void multiReadBatchValidationStarted() {
        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [" + "SimpleMultiReadTagContainer] -> multiReadBatchValidationStarted()");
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

    @Override
    public void addMultiReadAntennaStatusListener(MultiReadAntennaStatusListener listener) {
        antennaStatusListeners.add(listener);
    }

    @Override
    public void removeMultiReadAntennaStatusListener(MultiReadAntennaStatusListener listener) {
        antennaStatusListeners.remove(listener);
    }

    /**
     * This method does nothing, and the two scan-again listener methods below register nothing, so
     * scan-again listeners never receive events from this container.
     */
    @Override
    public void multiReadScanPerformedAgain(MultiReadScanEvent event) {
    }

    @Override
    public void addMultiReadScanAgainListener(MultiReadScanAgainListener listener) {
    }

    @Override
    public void removeMultiReadScanAgainListener(MultiReadScanAgainListener listener) {
    }

    private void notifyAntennaStatusListeners(AntennaStateEvent status) {
        antennaStatusListeners.forEach(listener -> listener.antennaStatusChanged(status));
    }

    /**
     * Runs under the monitor taken by sendProcessAndValidationTaskWhenNeeded. If the previous task
     * has not finished, nothing is sent and the reads stay pending for a later tick. Otherwise the
     * pending reads are copied into a new set before clearing, so the task owns a snapshot that
     * later reads cannot change.
     */
    private void sendProcessAndValidationTask() {

        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [" + "SimpleMultiReadTagContainer] -> sendProcessAndValidationTask() taskServiceFuture = " + (taskServiceFuture != null ? taskServiceFuture.isDone() : true));
        if (taskServiceFuture == null || taskServiceFuture.isDone()) {
            Set<MultiReadScanEvent> eventsCopy = eventsScanned.stream().collect(Collectors.toSet());
            eventsScanned.clear();

            ValidateAndProcessTask validateAndProcessTask =
                    ValidateAndProcessTaskFactory.getTask(screen, allowConfirmScans ? TaskOperationType.VALIDATE : TaskOperationType.VALIDATE_AND_PROCESS, eventsCopy);

            // Registers this container so the task's result comes back through
            // multiReadBatchValidationFinished.
            validateAndProcessTask.addMultiReadValidationListener(this);
            taskServiceFuture = taskService.submit(validateAndProcessTask);
        }
    }

    /**
     * Builds a fresh rule from the pending count and the last read time on each tick. Once stable
     * time is reached, DONE is broadcast. The timestamp is zeroed only if the stored result count
     * equals the pending count or nothing is pending: 0 pending reads resets it, while 3 pending
     * against 1 stored result keeps it. The return value comes from the rule alone.
     */
    private boolean shouldSendToValidation() {
        WorkstationValidationRule workstationValidationRule = new WorkstationValidationRule(eventsScanned.size(), lastScannedTimestamp);
        if (workstationValidationRule.stableTimeReached()) {
            notifyAntennaStatusListeners(new AntennaStateEvent(AntennaStatus.DONE));
            if (eventsValidated.size() == eventsScanned.size() || eventsScanned.isEmpty()) {
                lastScannedTimestamp = 0L;
            }
        }
        return workstationValidationRule.validationShouldBeDone();
    }

    /**
     * Stops the task executor before the scheduler, passing 1000L to the shared helper for each.
     */
    @Override
    public void shutdownContainer() {
        ABSUtil.shutdownAndAwaitTerminationExecutorService(taskService, 1000L);
        ABSUtil.shutdownAndAwaitTerminationExecutorService(consumerService, 1000L);
    }

    /**
     * Delegates to the shared MultiReadScanBatchManager; this container keeps no batch state of
     * its own.
     */
    @Override
    public MultiReadScanBatch createMultiReadScanBatch() {
        return MultiReadScanBatchManager.getInstance().createNewMultiReadScanBatchRecord();
    }

    @Override
    public void deleteMultiReadScanBatch() {
        MultiReadScanBatchManager.getInstance().deleteMultiReadScanBatchRecord();
    }

    /**
     * Issue validations contribute only their entries validated OK, rebuilt as new scan events
     * from their ID codes; other results contribute all their scan events. The merged set runs as
     * a PROCESS task synchronously on the caller's thread while the write lock is held, so
     * incoming results wait. eventsValidated is cleared only after run returns; if run throws, the
     * results stay stored and finally still releases the lock.
     */
    @Override
    public void processValidatedItems() {

        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [" + "SimpleMultiReadTagContainer] -> processValidatedItems() start eventsValidated.size() = " + eventsValidated.size());
        try {
            validationLock.writeLock().lock();
            // A set, so a scan that appears in two results is processed once, by
            // MultiReadScanEvent equality.
            Set<MultiReadScanEvent> scanEventsToProcess = new HashSet<MultiReadScanEvent>();
            for (MultiReadValidationEvent ev : eventsValidated) {
                if (ev.isIssueValidation()) {
                    scanEventsToProcess.addAll(ev.getIssueData().getAllValidated().stream().filter(e -> e.isValidatedOK()).map(e -> new MultiReadScanEvent(e.getIDCode())).collect(Collectors.toSet()));
                } else {
                    scanEventsToProcess.addAll(ev.getScanEvents().stream().collect(Collectors.toSet()));
                }
            }

            logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [" + "SimpleMultiReadTagContainer] -> processValidatedItems() scanEventsToProcess.size() = " + scanEventsToProcess.size());
            ValidateAndProcessTask validateAndProcessTask =
                    ValidateAndProcessTaskFactory.getTask(screen, TaskOperationType.PROCESS, scanEventsToProcess);
            validateAndProcessTask.run();
            eventsValidated.clear();
        } finally {
            validationLock.writeLock().unlock();
        }
        logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] [" + "SimpleMultiReadTagContainer] -> processValidatedItems() end");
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
     * Sets the last read time to now, so the stable-time measurement starts again from this moment
     * even without a new read.
     */
    @Override
    public void resetStableTime() {
        lastScannedTimestamp = System.currentTimeMillis();
    }

    /**
     * Status messages that are not TCPMultiReadScanEvent instances are ignored. TCP ones are
     * wrapped in a CUSTOM antenna event that carries the original message.
     */
    private void processReadStatusMessage(MultiReadScanEvent event) {
        if (event instanceof TCPMultiReadScanEvent) {
            AntennaStateEvent ev = new AntennaStateEvent(AntennaStatus.CUSTOM);
            ev.setScanEvent((TCPMultiReadScanEvent) event);
            notifyAntennaStatusListeners(ev);
        }
    }
}
