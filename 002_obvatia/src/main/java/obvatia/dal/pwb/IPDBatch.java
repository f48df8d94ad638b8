/*
 * Declares the Batch queries and updates on top of the operations inherited from
 * IPersistenceDelegate<Batch>. The methods take plain IDs, year, week and day numbers, and return
 * counts, flags, numbers, Batch objects or lists. Several lists are raw ArrayList, so the
 * signatures do not fix their element type.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Batch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pwb.DTOProductInBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Batch objects, implemented by PDBatch.
 */
public interface IPDBatch extends IPersistenceDelegate<Batch> {

	public int getCountDelNote(long batchID) throws ServerArchipelException;

	public List<DTOProductInBatch> getProductsInBatch(long batchID) throws ServerArchipelException;

	/**
	 * Three overloads share the first five parameters; each longer one adds a SelectionCriteria,
	 * then a customer ID and a forSoilScanID flag.
	 */
	public ArrayList getAllBatchesForTS(long businessUnitID, int year, int week, int absDayOfWeek, ArrayList possibleStatuses)
			throws ServerArchipelException;

	public ArrayList getAllBatchesForTS(long businessUnitID, int year, int week, int absDayOfWeek, ArrayList possibleStatuses, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getAllBatchesForTS(long businessUnitID, int year, int week, int absDayOfWeek, ArrayList possibleStatuses, SelectionCriteria sc, long customerID, boolean forSoilScanID)
			throws ServerArchipelException;

	/**
	 * Both number methods take the same perWeek, year and week arguments and return a long.
	 */
	public long getNextAvailableBatchNumber(boolean perWeek, int year, int week) throws ServerArchipelException;

	public long getNextBatchNumber(boolean perWeek, int year, int week) throws ServerArchipelException;

	public boolean isUIScannedInBatch(long batchID, long uriID) throws ServerArchipelException;

	public boolean isBatchClosed(long batchID) throws ServerArchipelException;

	public Batch getBatchForLabelPrinting(long buID, int year, int week, long batchNr) throws ServerArchipelException;

	public Batch getMaxBatchForLabelPrinting(long batchNr) throws ServerArchipelException;

	public void updateDirectInvoiceTimestamp(ArrayList batches) throws ServerArchipelException;

	public ArrayList getAllBatchesForSortDeviceScan(long customerID) throws ServerArchipelException;

	/**
	 * printCDN arrives as an int array alongside the batch ID.
	 */
	public boolean existsCustomersInBatchForDeliveryNotePrinting(long batchID, int[] printCDN)
			throws ServerArchipelException;

	public ArrayList<Batch> updateBatchesForPrintBatchCards(long batchID) throws ServerArchipelException;

	public ArrayList getAllBatchesMinInfo(SelectionCriteria sc) throws ServerArchipelException;

	public boolean existsCustomersInBatchForCustomerStickersPrinting(long batchID) throws ServerArchipelException;

	/**
	 * Takes the wider PersistentObject type, not Batch.
	 */
	public void loadExtraInfo(PersistentObject po) throws ServerArchipelException;

	/**
	 * The delivery-note IDs come as a List<Long>.
	 */
	public boolean shouldPrintCustomerStickersForClientDeliveryNote(long batchID, List<Long> deliveryNoteIDs)
			throws ServerArchipelException;

	public Batch getCurrentBatchForResidentialItemScanning(long businessUnitID) throws ServerArchipelException;
}
