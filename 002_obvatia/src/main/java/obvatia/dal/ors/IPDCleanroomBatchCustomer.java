/*
 * Adds to the generic CleanroomBatchCustomer delegate the lookups that tie a batch to distribution
 * points, delivery routes and dates: finding a batch customer by those keys, resolving its ID from
 * content or count-content rows, checking for linked rows, and packing-note, box and
 * sterilization-date data. Dates are java.sql.Date throughout. existsCustomerInBatch is the only
 * method here that declares no checked exception.
 */
package obvatia.dal.ors;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.dto.ors.DTOPackingNoteForCleanroomBatch;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;
import java.util.Map;

/**
 * Data access of CleanroomBatchCustomer objects, implemented by PDCleanroomBatchCustomer.
 */
public interface IPDCleanroomBatchCustomer extends IPersistenceDelegate<CleanroomBatchCustomer> {

	/**
	 * Needs all four keys; the fully qualified java.sql.Date is the same type as the imported
	 * Date.
	 */
	public CleanroomBatchCustomer getCleanroomBatchCustomer(long distribPointId, long cleanRoomBatchId, long deliveryRouteId, java.sql.Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * This and the next resolve a batch-customer ID from a content row or a count-content row,
	 * both as primitive longs.
	 */
	public long getCleanroomBatchCustomerIdForCBContent(long cleanroomBatchContentId) throws ServerArchipelException;

	public long getCleanroomBatchCustomerIdForCBCountContent(long cleanroomBatchCountContentId)
			throws ServerArchipelException;

	public boolean existCleanRoomBatchContentLinkedToCleanroombatchCustomer(long cleanroomBatchCustomerId)
			throws ServerArchipelException;

	public boolean existCleanRoomBatchCountContentLinkedToCleanroombatchCustomer(long cleanroomBatchCustomerId)
			throws ServerArchipelException;

	public boolean existsCustomerInBatch(long cleanroomBatchID, long customerId);

	/**
	 * Each DTO in the returned list is the type that fillDataForDateRouteAndCleanroomBatch takes
	 * and returns, so the two are used in sequence per element.
	 */
	public List<DTOPackingNoteForCleanroomBatch> getDeliveryDateAndRouteForCleanroomBatch(long cleanroomBatchId)
			throws ServerArchipelException;

	public DTOPackingNoteForCleanroomBatch fillDataForDateRouteAndCleanroomBatch(long cleanroomBatchID, DTOPackingNoteForCleanroomBatch dateAndRouteForCleanroomBatch)
			throws ServerArchipelException;

	public Map<Date,Long> getRouteAndDateForUniqueItem(long cleanroomBatchId, UniqueItem uniqueItem)
			throws ServerArchipelException;

	public List<DistributionPoint> getDistributionPointsForBatch(long cleanroomBatchId) throws ServerArchipelException;

	/**
	 * Addresses a box by batch ID and an int box number.
	 */
	public DTOCleanroomBatchContent getBatchInfoForBoxNumber(long cleanroomBatchId, int boxNumber)
			throws ServerArchipelException;

	public Date getSterilizationDateIfRequired(long cleanroomBatchId, long distributionPointId)
			throws ServerArchipelException;

	/**
	 * Identifies a pool item by distribution point, product, fm, size and a container string
	 * within one batch.
	 */
	public CleanroomBatchCustomer getCleanroombatchCustomerForPoolItem(long cleanroomBatchId, long distribPointId, long productId, long fm, long size, String container)
			throws ServerArchipelException;
}
