/*
 * Declares data access for SortBatch objects. It covers a lookup by definition and date, a
 * preparation run per plant, and updates tied to inscan, outscan, checkpoint scans and moved
 * stops. Every method throws ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.SortBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SortBatch objects, implemented by PDSortBatch.
 */
public interface IPDSortBatch extends IPersistenceDelegate<SortBatch> {

	public SortBatch getSortBatchForInscan(long sortBatchDefinitionID, Date date) throws ServerArchipelException;

	public void runSortBatchPreparation(long plantID) throws ServerArchipelException;

	public boolean isSortBatchSorted(long routeStopID, long sortBatchDefinitionID) throws ServerArchipelException;

	public void updateSortBatchMoveStop(long sortBatchID, int movedNoInscan) throws ServerArchipelException;

	public void updateSortBatchForOutscan(long uniqueItemID, boolean filterOnExpectationLevel)
			throws ServerArchipelException;

	/**
	 * The IDs arrive as a raw ArrayList, so the signature does not fix their element type.
	 */
	public void resetSortBatchExportFlag(ArrayList ids) throws ServerArchipelException;

	public void updateSortBatchForCheckPointScan(long uniqueItemID) throws ServerArchipelException;

	public long getNextAvailableSortBatchNumber(long plantID, Date batchDate, long originalBatchNumber)
			throws ServerArchipelException;

	public ArrayList getWearerCountPerSortBatch(long sortBatchID) throws ServerArchipelException;
}
