/*
 * Handles multi-read for every screen that the factory does not map to a specialised task. Each
 * mode is a single call to the scan manager. Validate and validate-and-process both register the
 * scanned tags and differ only in the numeric mode argument. Process runs the multi-read procedure
 * for the current batch. No results are written back into the event.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.comm.MultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.events.MultiReadValidationEvent;

import java.time.LocalDateTime;
import java.util.Set;

public class ValidateAndProcessStandardMultiRead extends ValidateAndProcessTask {

	public ValidateAndProcessStandardMultiRead(int screen, TaskOperationType operationType,
			Set<MultiReadScanEvent> events) {
		super(screen, operationType, events);
	}

	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessStandardMultiRead] -> doValidateAndProcess()");
		// This is the same registration call as in doValidate, but with 3 in place of 1 as the
		// second argument.
		ProxyAppServer.getInstance().getScanMgr().registerScannedTagsForMultiRead(screen,
				3, multiReadDTO);
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessStandardMultiRead] -> doProcess()");
		// The batch ID is the sub-batch shared by both passes, and the parameters are the string
		// copies that the base class placed in the DTO.
		ProxyAppServer.getInstance().getScanMgr().doMultiReadProcedure(screen, batch.getID(),
				2, multiReadDTO.getParams());
	}

	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessStandardMultiRead] -> doValidate()");
		ProxyAppServer.getInstance().getScanMgr().registerScannedTagsForMultiRead(screen,
				1, multiReadDTO);
	}

}
