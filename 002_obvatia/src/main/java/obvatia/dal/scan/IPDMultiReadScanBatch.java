/*
 * Declares batch-level operations for multi-read scan batches on top of the generic
 * MultiReadScanBatch delegate. Most take the batch ID as a long and return an int or long result.
 * Every one reports failure as ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.Map;

/**
 * Data access of MultiReadScanBatch objects, implemented by PDMultiReadScanBatch.
 */
public interface IPDMultiReadScanBatch extends IPersistenceDelegate<MultiReadScanBatch> {

	public int doMultiReadProcedureUnattended(long multiReadScanBatchID, int subBatchNumber)
			throws ServerArchipelException;

	/**
	 * screenType and operationOnIDCodes are plain ints, so no enum limits the values a caller can
	 * pass. The params map carries extra string key/value pairs alongside them.
	 */
	public int doMultiReadProcedure(int screenType, long multiReadScanBatchID, int subBatchNumber, int operationOnIDCodes, Map<String,String> params)
			throws ServerArchipelException;

	public int doStackCheckValidation(long multiReadScanBatchID, int stackSize) throws ServerArchipelException;

	/**
	 * Takes the stack-check result as an int and returns a long. For the same batch ID and stack
	 * size, doStackCheckValidation returns an int.
	 */
	public long doStackCheckProcessing(long multiReadScanBatchID, int stackSize, int result)
			throws ServerArchipelException;

	public int doCompleteBundleOutscan(long multiReadScanBatchID) throws ServerArchipelException;

	public int doCompleteBundleReceiveScan(long multiReadScanBatchID) throws ServerArchipelException;

	public int doUpPhaseProcessing(long multiReadScanBatchID) throws ServerArchipelException;

	public int deleteMultiReadBatchesConnectedTo(long workstationID) throws ServerArchipelException;

	public int getVirtualNumber(long multiReadScanBatchID) throws ServerArchipelException;

	public java.util.ArrayList<obvatia.dto.stackcheck.DTOPackingNoteStackCheck> getPackingNotesForStackCheck(int selection, long customerID,
			String otherCustomerName, long productID, long sizeID) throws ServerArchipelException;
}
