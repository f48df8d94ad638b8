/*
 * Runs one multi-read validation or processing job for a screen over a fixed set of scan events.
 * The job opens a new sub-batch and then makes two passes over that same batch, container tags
 * first and all other tags second. Each pass builds a DTO from the pass's barcodes and the fixed
 * header parameters, then dispatches to one of three subclass hooks chosen by the operation type.
 * Only the second pass's event is returned and handed to the registered listeners. Exceptions
 * thrown by the hooks are passed to the exception handler factory and do not propagate.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.comm.MultiReadScanEvent;
import obvatia.comm.UHFMultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.listeners.MultiReadValidationListener;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public abstract class ValidateAndProcessTask implements Runnable {

	private final TaskOperationType operationType;

	protected final int screen;

	private final Set<MultiReadScanEvent> events;

	/**
	 * This is a plain HashSet, so listeners should be added before the task is submitted; run()
	 * reads the set on the executing thread.
	 */
	private final Set<MultiReadValidationListener> validationListeners;

	protected Logger logger = Logger.getLogger(getClass());

	public ValidateAndProcessTask(int screen, TaskOperationType operationType, Set<MultiReadScanEvent> events) {
		super();
		this.screen = screen;

		// on screens 20 and 10 a combined validate-and-process only validates
		if (operationType == TaskOperationType.VALIDATE_AND_PROCESS
				&& (this.screen == 20
						|| this.screen == 10))
			this.operationType = TaskOperationType.VALIDATE;
		else
			this.operationType = operationType;

		this.events = events;
		this.validationListeners = new HashSet<>();
	}

	@Override
	public void run() {
		// Listeners are notified on the thread that runs the task, and only after both passes have
		// finished.
		MultiReadValidationEvent event = validateAndProcess();
		validationListeners.forEach(listener -> listener.multiReadBatchValidationFinished(event));
	}

	public void addMultiReadValidationListener(MultiReadValidationListener listener) {
		this.validationListeners.add(listener);
	}

	public void removeMultiReadValidationListener(MultiReadValidationListener listener) {
		this.validationListeners.remove(listener);
	}

	public MultiReadValidationEvent validateAndProcess() {
		// Both passes use this one sub-batch, so container and garment results share a batch ID.
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().incrementSubatchAndGet();
		//container validation
		validateAndProcess(batch, true);
		//garment validation
		MultiReadValidationEvent event = validateAndProcess(batch, false);
		return event;
	}

	/**
	 * The container pass discards its event; its only effects are the subclass's server-side
	 * calls.
	 */
	private MultiReadValidationEvent validateAndProcess(MultiReadScanBatch batch, boolean forContainer) {
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTask] -> validateAndProcess() screen = " + screen);
		MultiReadValidationEvent event = new MultiReadValidationEvent();
		event.setScanEvents(events);

		// Collecting into a set removes duplicate barcodes. For example, three garment events
		// carrying barcodes A, A and B give two codes.
		Set<String> IDCodes = events.stream()
				.filter(e -> forContainer ? e.isContainerTag() : !e.isContainerTag())
				.map(e -> e.getBarcode())
				.collect(Collectors.toSet());
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTask] -> validateAndProcess() IDCodes.size() = " + IDCodes.size());

		// Reader configuration IDs are collected from all events regardless of pass, and only the
		// first distinct one is put on the DTO.
		List<Long> uhfReaderConfigurationsIds = events.stream()
				.filter(e -> e instanceof UHFMultiReadScanEvent)
				.map(e -> (UHFMultiReadScanEvent) e)
				.map(e -> e.getUhfReaderConfiguration())
				.filter(urc -> urc != null)
				.map(urc -> urc.getID())
				.distinct().collect(Collectors.toList());

		MultiReadDTO multiReadDTO = new MultiReadDTO(batch, IDCodes);

		Map<String, String> parameters = new HashMap<>();
		// Values are copied with String.valueOf, so a null value becomes the text "null".
		MultiReadFixedParametersManager.getInstance().getParams().forEach((k,v) ->
		{
			String s = parameters.put(k, String.valueOf(v));
		});
		multiReadDTO.setParams(parameters);
		multiReadDTO.setContainer(forContainer);

		// Only the presence of the VIRTUAL key matters here; its value is ignored.
		if (MultiReadFixedParametersManager.getInstance().getParams().containsKey("VIRTUAL"))
			multiReadDTO.setVirtualBundles(true);

		if (!uhfReaderConfigurationsIds.isEmpty())
			multiReadDTO.setUhfReaderConfigurationID(uhfReaderConfigurationsIds.get(0));

		// With no barcodes the hooks are skipped but the event is still returned. For example, if
		// every tag is a container tag, the garment pass returns an event with scan events and no
		// results.
		if (!IDCodes.isEmpty())
			doValidateAndProcess(event, batch, multiReadDTO);
		return event;
	}

	private void doValidateAndProcess(MultiReadValidationEvent event, MultiReadScanBatch batch,
			MultiReadDTO multiReadDTO) {
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTask] -> doValidateAndProcess() operationType = " + operationType);
		// A hook that throws leaves the processing flag unset, because setProcessing runs only
		// after a normal return; the event is returned either way.
		try {
			switch (operationType) {
			case VALIDATE:
				doValidate(event, multiReadDTO);
				break;
			case PROCESS:
				doProcess(event, batch, multiReadDTO);
				event.setProcessing(true);
				break;
			case VALIDATE_AND_PROCESS:
				doValidateAndProcess(event, multiReadDTO);
				event.setProcessing(true);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}		
		
	}

	protected abstract void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException;

	protected abstract void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch,
			MultiReadDTO multiReadDTO) throws ServerArchipelException;

	protected abstract void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException;
}
