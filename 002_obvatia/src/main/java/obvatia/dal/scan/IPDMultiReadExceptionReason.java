/*
 * Declares MultiReadExceptionReason lookups that return reject reason info for a multi-read scan
 * batch, with and without bundle.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadExceptionReason;
import obvatia.bl.scan.MultiReadExceptionReasonInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of MultiReadExceptionReason objects, implemented by PDMultiReadExceptionReason.
 */
public interface IPDMultiReadExceptionReason extends IPersistenceDelegate<MultiReadExceptionReason> {

	public List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatch(long multiReadScanBatchID)
			throws ServerArchipelException;

	/**
	 * Takes the same single parameter as the method above, so only the name chooses between them.
	 */
	public List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatchWithBundle(long multiReadScanBatchID)
			throws ServerArchipelException;
}
