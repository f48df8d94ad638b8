/*
 * Adds to the generic CleanroomBatchCountContent delegate the counted-line operations: listing
 * lines by batch customer or batch, soil-count quantities, delete-with-update pairs for soil count
 * lines and delivery variations, sterilization-run assignment and moving counts from an old batch
 * customer to a new one. Every declared method throws ServerArchipelException only.
 */
package obvatia.dal.ors;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;
import java.util.Map;

/**
 * Data access of CleanroomBatchCountContent objects, implemented by PDCleanroomBatchCountContent.
 */
public interface IPDCleanroomBatchCountContent extends IPersistenceDelegate<CleanroomBatchCountContent> {

	public List<CleanroomBatchCountContent> getCleanroomBatchCountContents(long cleanroomBatchCustomerID)
			throws ServerArchipelException;

	/**
	 * Returns an int quantity for one soil count line, narrowed by batch ID and customer container
	 * string.
	 */
	public int getQuantityForSoilCountLine(long cleanroomBatchID, SoilCountLine scl, String customerContainer)
			throws ServerArchipelException;

	/**
	 * This and the next method both delete a count row; they differ in whether the soil count line
	 * or the delivery variations are updated with it.
	 */
	public void deleteCleanroomBatchCountContentUpdateSoilCountLine(CleanroomBatchCountContent cbcc)
			throws ServerArchipelException;

	public void deleteCleanroomBatchCountContentUpdateDV(CleanroomBatchCountContent cbcc) throws ServerArchipelException;

	public void updateDeliveryVariations(CleanroomBatchCountContent cbcc) throws ServerArchipelException;

	public void updateSoilCountLine(CleanroomBatchCountContent cbcc) throws ServerArchipelException;

	public List<CleanroomBatchCountContent> getCleanroomBatchCountsForSoilCount(long cleanroomBatchID)
			throws ServerArchipelException;

	/**
	 * Returns a List<Long>, the same type the list-based sterilization-run update below accepts,
	 * so its result can be passed on directly.
	 */
	public List<Long> getCleanroomBatchCountContentWithoutSterilizationRun(long cleanroomBatchID)
			throws ServerArchipelException;

	public void updateSterilizationRunForCleanroomBatchCountContentList(long sterilizationRunId, List<Long> cleanroomBatchCountContentList)
			throws ServerArchipelException;

	/**
	 * Mirrors the content delegate: the setter takes a run ID and the getter below returns the run
	 * for the same batch ID and detail DTO.
	 */
	public void updateSterilizationRunForCleanroomBatchCountContent(long sterilizationRunId, long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto)
			throws ServerArchipelException;

	public SterilizationRun getSterilizationRunForCleanroomBatchCountContent(long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto)
			throws ServerArchipelException;

	public Map<Date,Long> getRouteAndDateForUniqueItem(long cleanroomBatchId, UniqueItem uniqueItem)
			throws ServerArchipelException;

	/**
	 * Unlike the content delegate's version, this one also takes the ID of the specific count row
	 * to move.
	 */
	public void updateCleanroomBatchCustomer(long oldCleanroomBatchCustomerID, long newCleanroomBatchCustomerID, long cleanroomBatchCountContentID)
			throws ServerArchipelException;

	public List<CleanroomBatchCountContent> getOldCleanroomBatchCounts(long oldCleanroomBatchCustomerID)
			throws ServerArchipelException;

	/**
	 * Returns a primitive long ID, the same type updateQuantityForCleanroomBatchCountContent takes
	 * as its first argument.
	 */
	public long getExistingCleanroomBatchCountContent(long newCleanroomBatchCustomerID, CleanroomBatchCountContent cleanroomBatchCountContent)
			throws ServerArchipelException;

	public void updateQuantityForCleanroomBatchCountContent(long cleanroomBatchCountContentID, long oldQuantity)
			throws ServerArchipelException;

	public boolean areStillRecordsForCleanroomBatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException;

	public void updateCountContentSterilizationDateForBatch(Date newSterilizationDate, long cleanroomBatchID)
			throws ServerArchipelException;
}
