/*
 * Declares read queries that load a scan batch's contents into line types specific to each kind of
 * screen, such as inscan, flag scan, outscan pool, continuous and exchange cart, plus a few
 * writes. Most are keyed by the batch's long ID; getPNLForOutscanPool takes a packing note ID
 * instead. The reads return typed lists, except the three stack-check queries, which return raw
 * ArrayLists. deleteContentsForBatch is the only method here that takes a JDBC Connection.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.bl.scan.MultiReadExchangeCartSoilInscans;
import obvatia.bl.scan.MultiReadFlagScanBatchContents;
import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadInscanContinuousBatchContents;
import obvatia.bl.scan.MultiReadOutscanBatchContentsLine;
import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.bl.scan.MultiReadOutscanPoolScanAndCountBatchContents;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of MultiReadScanBatchContents objects, implemented by PDMultiReadScanBatchContents.
 */
public interface IPDMultiReadScanBatchContents extends IPersistenceDelegate<MultiReadScanBatchContents> {

	public void createOrUpdateContentsForVirtualBundles(MultiReadScanBatchContents line) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, as do the next two queries, so the signature does not fix the
	 * element type and callers cast each element.
	 */
	public ArrayList getBatchContentsForStackCheckGrouped(long multiScanBatchID) throws ServerArchipelException;

	public ArrayList getExceptionLinesForStackCheckGrouped(long multiScanBatchID) throws ServerArchipelException;

	/**
	 * Unlike the grouped variants above, this one also takes a sub-batch number.
	 */
	public ArrayList getBatchContentsForStackCheck(long multiScanBatchID, int subBatchNumber)
			throws ServerArchipelException;

	/**
	 * groupBySize is the only switch on this query, and both settings return
	 * MultiReadInscanBatchContents lines.
	 */
	public List<MultiReadInscanBatchContents> getBatchContentsForInscan(long multiScanBatchID, boolean groupBySize)
			throws ServerArchipelException;

	public List<MultiReadFlagScanBatchContents> getBatchContentsForFlagScan(long multiScanBatchID)
			throws ServerArchipelException;

	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPool(long multiScanBatchID)
			throws ServerArchipelException;

	/**
	 * Keyed by a packing note ID rather than a scan batch ID, yet returns the same line type as
	 * the outscan-pool batch queries around it.
	 */
	public List<MultiReadOutscanPoolBatchContents> getPNLForOutscanPool(long packingNoteId)
			throws ServerArchipelException;

	/**
	 * The container variant returns the same MultiReadOutscanPoolBatchContents type as
	 * getBatchContentsForOutscanPool.
	 */
	public List<MultiReadOutscanPoolBatchContents> getContainerBatchContentsForOutscanPool(long multiScanBatchID)
			throws ServerArchipelException;

	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiScanBatchID)
			throws ServerArchipelException;

	/**
	 * Shares its return type with getBatchContentsForInscanContinuous.
	 */
	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForRewashContinuous(long multiScanBatchID)
			throws ServerArchipelException;

	/**
	 * The three booleans are positional, and swapping them still compiles. Callers must keep the
	 * order scanByRoute, showDepartment, showWearer.
	 */
	public List<MultiReadOutscanBatchContentsLine> getBatchContentsForOutscan(long multiScanBatchID, boolean scanByRoute, boolean showDepartment, boolean showWearer)
			throws ServerArchipelException;

	/**
	 * The caller supplies the java.sql.Connection to use, and the ID codes come as an
	 * ArrayList<String> beside the batch ID.
	 */
	public void deleteContentsForBatch(Connection connection, long multiReadScanBatchId, ArrayList<String> idCodes)
			throws ServerArchipelException;

	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPoolTrackingOnly(long multiScanBatchID)
			throws ServerArchipelException;

	/**
	 * Scan-and-count lines have their own type, MultiReadOutscanPoolScanAndCountBatchContents.
	 * They are not the outscan-pool line type of the tracking-only variant above.
	 */
	public List<MultiReadOutscanPoolScanAndCountBatchContents> getBatchContentsForOutscanPoolScanAndCount(long multiScanBatchID)
			throws ServerArchipelException;

	/**
	 * Both exchange-cart queries take the batch ID under the name multiReadBatchId, and each
	 * returns its own line type.
	 */
	public List<MultiReadExchangeCartCleanReturn> getMultiReadExchangeCartCleanReturnCollection(long multiReadBatchId)
			throws ServerArchipelException;

	public List<MultiReadExchangeCartSoilInscans> getMultiReadExchangeSoilWeighingCollection(long multiReadBatchId)
			throws ServerArchipelException;

	/**
	 * Returns a plain int for the batch, not a list of lines.
	 */
	public int getNoScannedBundles(long multiScanBatchID) throws ServerArchipelException;
}
