/*
 * Declares data access for the contents rows of sort batches. It covers inscan and outscan
 * lookups, reads and writes of sequence numbers, relinking a row to a batch and route stop, and
 * export reads and updates. Every method throws ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.SortBatchContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SortBatchContents objects, implemented by PDSortBatchContents.
 */
public interface IPDSortBatchContents extends IPersistenceDelegate<SortBatchContents> {

	public SortBatchContents getSortBatchContentsForInscan(long sortBatchID, long uniqueItemID)
			throws ServerArchipelException;

	public int getNextSequenceNumber(long sortBatchID) throws ServerArchipelException;

	public void updateSequenceNumber(int seqNr, long sortBatchContentsID) throws ServerArchipelException;

	public void updateSortbatchContentsFromExport(ArrayList sortbatches, long sortbatchID, boolean alternatesorting)
			throws ServerArchipelException;

	public void updateSortBatchAndRS(long sortBatchContentsID, long sortBatchID, long routeStopID)
			throws ServerArchipelException;

	public ArrayList getNewSortBatchesForRouteStop(long routeStopID, Date date) throws ServerArchipelException;

	public ArrayList getSortBatcheContentsForExportToLuumaki(long sortBatchID, Date date) throws ServerArchipelException;

	public SortBatchContents getSortBatchContentsForOutscan(long uniqueItemID, int scantype)
			throws ServerArchipelException;

	/**
	 * This overload of the outscan lookup adds a customer ID and a wearer number to the item and
	 * scan type.
	 */
	public SortBatchContents getSortBatchContentsForOutscan(long uniqueItemID, int scantype, long custID, long wearerNr)
			throws ServerArchipelException;

	/**
	 * It returns a short, which is narrower than the int that getNextSequenceNumber returns.
	 */
	short getFirstUniqueSequence(long itemID, int ssDeliverySortSeqReusage) throws ServerArchipelException;
}
