/*
 * Adds to the generic CleanroomBatchContent delegate the per-item content operations: listing and
 * counting a batch's content, summary, detail and view DTOs, clean-count and sterilization-run
 * updates, and deleting or reassigning content rows for unique and ragged items. Calls are keyed
 * by batch, batch-customer, unique-item or ragged-item IDs passed as primitive longs.
 * getFlagsForCleanroomBatchContent is the only method here declaring SQLException rather than
 * ServerArchipelException.
 */
package obvatia.dal.ors;

import obvatia.bl.garment.Flag;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data access of CleanroomBatchContent objects, implemented by PDCleanroomBatchContent.
 */
public interface IPDCleanroomBatchContent extends IPersistenceDelegate<CleanroomBatchContent> {

	public ArrayList<CleanroomBatchContent> getCollectionForTreatmentBatchContent(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Takes the whole batch object rather than its ID and returns the count as an int.
	 */
	public int countBatchContent(CleanroomBatch batch) throws ServerArchipelException;

	public List<Flag> getFlagsForCleanroomBatchContent(CleanroomBatchContent cbc) throws SQLException;

	public List<DTOCleanroomBatchDetails> getCleanroomBatchSummary(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * The summary above needs only the batch ID; this adds the batch customer, and the
	 * scanned-details variant below adds a further id and returns a single DTO.
	 */
	public List<DTOCleanroomBatchDetails> getCleanroomBatchDetails(long cleanroomBatchID, long cleanroomBatchCustomer)
			throws ServerArchipelException;

	public DTOCleanroomBatchDetails getCleanroomBatchScannedDetails(long cleanroomBatchID, long cleanroomBatchCustomer, long id)
			throws ServerArchipelException;

	/**
	 * The forPacking flag is the only thing that distinguishes calls for the same batch.
	 */
	public List<DTOCleanroomBatchDetails> getCleanroomBatchViewContents(long cleanroomBatchID, boolean forPacking)
			throws ServerArchipelException;

	/**
	 * Writes from a list of detail DTOs for one batch; forAutocomplete is passed through as a
	 * flag.
	 */
	public void updateCleanCountsForCleanroomBatch(long cleanroomBatchID, List<DTOCleanroomBatchDetails> data, boolean forAutocomplete)
			throws ServerArchipelException;

	public List<String> getUniqueItemsForCleanroomBatch(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Pairs with the getter below, which takes the same batch ID and detail DTO and returns the
	 * SterilizationRun that this method sets by ID.
	 */
	public void updateSterilizationRunForCleanroomBatchContent(long sterilizationRunId, long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto)
			throws ServerArchipelException;

	public SterilizationRun getSterilizationRunForCleanroomBatchContent(long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto)
			throws ServerArchipelException;

	/**
	 * Returns a Map from java.sql.Date to Long, so each date maps to at most one Long; the same
	 * signature appears in the count-content and batch-customer delegates.
	 */
	public Map<Date,Long> getRouteAndDateForUniqueItem(long cleanroomBatchId, UniqueItem uniqueItem)
			throws ServerArchipelException;

	public Map<Date,Long> getRouteAndDateForUniqueItemWithSameProductSizeFM(long cleanroomBatchId, UniqueItem uniqueItem)
			throws ServerArchipelException;

	/**
	 * Takes the old batch-customer ID and a second ID to replace it with.
	 */
	public void updateCleanroomBatchCustomer(long oldCleanroomBatchCustomerID, long newCleanroomBatchBatchID)
			throws ServerArchipelException;

	/**
	 * Overloaded: this form limits by batch ID, the form below takes only the unique item ID.
	 */
	public void deleteCleanroomBatchContentForUniqueItem(long uniqueItemID, long cleanroomBatchID)
			throws ServerArchipelException;

	public void deleteCleanroomBatchContentForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	public boolean areStillRecordsForCleanroomBatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException;

	/**
	 * This and the two methods below all take a ragged item ID together with a batch ID.
	 */
	public void updateCleanroomBatchContentForRaggedItem(long uniqueItemID, long raggedItemID, long cleanroomBatchID)
			throws ServerArchipelException;

	public List<Long> getCleanroomBatchCustomerForRaggedItem(long raggedItemID, long cleanroomBatchID)
			throws ServerArchipelException;

	public void deleteCleanroomBatchContentForRaggedItem(long raggedItemID, long cleanroomBatchID)
			throws ServerArchipelException;

	public void updateContentSterilizationDateForBatch(Date newSterilizationDate, long cleanroomBatchID)
			throws ServerArchipelException;

	/**
	 * This check and the inscan check below take the same two IDs and differ only in which record
	 * kind they test.
	 */
	public boolean existsOutscanRecordForCurrentBatch(long cleanroomBatchID, long uniqueItemID)
			throws ServerArchipelException;

	public boolean existsInscanRecordForCurrentBatch(long cleanroomBatchID, long uniqueItemID)
			throws ServerArchipelException;

	public void clearOutscanRecordIDForUniqueItem(long uniqueItemID, long cleanroomBatchID) throws ServerArchipelException;
}
