/*
 * Declares CGPBatch storage operations for fetching the last batch of a workstation and the
 * highest sequence number for a year, week and region.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.CGPBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CGPBatch objects, implemented by PDCGPBatch.
 */
public interface IPDCGPBatch extends IPersistenceDelegate<CGPBatch> {

	public CGPBatch getLastBatch(long relatedWorkstationID) throws ServerArchipelException;

	/**
	 * Year and week go in as Strings and the result comes back as a String, so callers convert it
	 * before any arithmetic.
	 */
	public String determineHighestCGPBatchSequenceNumber(String year, String week, int region)
			throws ServerArchipelException;
}
