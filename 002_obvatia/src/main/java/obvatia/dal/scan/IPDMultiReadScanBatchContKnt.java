/*
 * Adds one query to the generic MultiReadScanBatchContKnt delegate, which returns its number for a
 * scan batch ID wrapped in a DTONumber rather than as a primitive.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatchContKnt;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of MultiReadScanBatchContKnt objects, implemented by PDMultiReadScanBatchContKnt.
 */
public interface IPDMultiReadScanBatchContKnt extends IPersistenceDelegate<MultiReadScanBatchContKnt> {

	public DTONumber getNoOfContainersScannedInOutscanPool(long multiScanBatchID) throws ServerArchipelException;
}
