/*
 * Runs the stack-check variant of multi-read validation. Only the validate mode does any work: it
 * asks the scan manager for stack-check results and copies the contents, the exceptions and the
 * packing-note error code into the event's stack-check data. That data is what listeners receive
 * when the task finishes. The process and validate-and-process hooks are empty, so those modes
 * return the event with no stack-check results.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadStackCheckStackGroupedContents;
import obvatia.comm.MultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.configuration.ClientStackCheckConfigurationManager;
import obvatia.scan.multiread.events.MultiReadValidationEvent;

import java.time.LocalDateTime;
import java.util.Set;

public class ValidateAndProcessStackCheckMultiRead extends ValidateAndProcessTask {

	public ValidateAndProcessStackCheckMultiRead(int screen, TaskOperationType operationType,
			Set<MultiReadScanEvent> events) {
		super(screen, operationType, events);

	}

	/**
	 * Empty body: in the validate-and-process mode the base class still marks the event as
	 * processing once this returns.
	 */
	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
	}

	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessStackCheckMultiRead] -> doValidate()");
		// A new configuration manager is built on every call, so the refresh-on-removed-items flag
		// is read fresh for each pass rather than cached.
		MultiReadStackCheckStackGroupedContents allValidated = ProxyAppServer.getInstance().getScanMgr()
				.doValidateScanStackCheck(multiReadDTO,
						new ClientStackCheckConfigurationManager().getStackCheckProperties().isRefreshUponRemovedItems());
		// Null content or exception lists are logged as size 0 so that the debug line itself
		// cannot throw.
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessStackCheckMultiRead] -> doValidate() allValidated.getContents().size() = "
				+ (allValidated.getContents() != null ? allValidated.getContents().size() : 0)
				+ " allValidated.getExceptions().size() = "
				+ (allValidated.getExceptions() != null ? allValidated.getExceptions().size() : 0));
		// All three results are written to the same stack-check data object that the base class
		// returns to listeners.
		event.getStackCheckData().setAllValidated(allValidated.getContents());
		event.getStackCheckData().setAllExceptions(allValidated.getExceptions());
		event.getStackCheckData().setPackingNoteErrorCode(allValidated.getPackingNoteErrorCode());

	}

}
