/*
 * Declares persistence for GarmentBatch objects and their boxes: next batch and box numbers, box
 * counts, and closing, completing and sorting a batch. It also releases a batch's workstation,
 * lists active batches or closed and sorted ones, and gives details for a delivery note or a
 * completeness check.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GarmentBatch objects, implemented by PDGarmentBatch.
 */
public interface IPDGarmentBatch extends IPersistenceDelegate<GarmentBatch> {

	public long getGarmentBatchNextId() throws ServerArchipelException;

	public int getNumberOfBoxesInBatch(long batchID) throws ServerArchipelException;

	public ArrayList<GarmentBatch> loadAllActiveGarmentBatches() throws ServerArchipelException;

	public void closeGarmentBatch(long batchID) throws ServerArchipelException;

	public boolean isGarmentBatchClosed(long batchID) throws ServerArchipelException;

	public void releaseWorkstationForGarmentBatch(long batchID) throws ServerArchipelException;

	public ArrayList<GarmentBatch> loadAllClosedAndSortedGarmentBatches() throws ServerArchipelException;

	public void sortBoxesForBatch(long batchID) throws ServerArchipelException;

	/**
	 * Returns the base PersistentObject type, so using the result as a GarmentBatch needs a cast.
	 */
	public PersistentObject getLastOpenBatchForItem(long uiId) throws ServerArchipelException;

	public long getNextBoxNumberForBatch(long batchID) throws ServerArchipelException;

	/**
	 * Combines a batch ID with SelectionCriteria and returns a raw ArrayList.
	 */
	public ArrayList getCollectionForGarmentBatchCompletnessCheck(long batchId, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * The results are GarmentBatchCustDep objects rather than GarmentBatch.
	 */
	public ArrayList<GarmentBatchCustDep> loadGarmentBatchDetailsForDeliveryNote(long batchID)
			throws ServerArchipelException;

	public void setToCompletedGarmentBatch(long batchID) throws ServerArchipelException;
}
