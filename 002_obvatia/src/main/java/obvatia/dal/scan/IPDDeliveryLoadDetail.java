/*
 * Declares DeliveryLoadDetail storage operations keyed by delivery load together with either a
 * unique item or a wearer inventory entry, plus a route lookup; every method can throw
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of DeliveryLoadDetail objects, implemented by PDDeliveryLoadDetail.
 */
public interface IPDDeliveryLoadDetail extends IPersistenceDelegate<DeliveryLoadDetail> {

	/**
	 * The second argument is a wearer inventory ID, not a unique item ID.
	 */
	public boolean acceptUniqueItemForOutscan(long deliveryLoadID, long wearerInventoryID) throws ServerArchipelException;

	/**
	 * This and getDeliveryLoadDetailForConfirmSortPosition take the same two long parameters, so
	 * swapped IDs compile without error.
	 */
	public DeliveryLoadDetail getDeliveryLoadDetailByDeliveryLoadAndUniqueItem(long deliveryLoadID, long uniqueItemID)
			throws ServerArchipelException;

	/**
	 * The delivery date is a long here, not a java.sql.Date, and lot and sequence numbers are
	 * Strings.
	 */
	public List<DeliveryLoadDetail> getDeliveryLots(String idCode, long deliveryDate, String lotNr, String sequenceNr)
			throws ServerArchipelException;

	public DeliveryLoadDetail getDeliveryLoadDetailForConfirmSortPosition(long deliveryLoadID, long uniqueItemID)
			throws ServerArchipelException;

	public List<DeliveryLoadDetail> getDeliveryLoadDetails(long deliveryLoadID) throws ServerArchipelException;

	public DeliveryLoadDetail getDeliveryLoadDetailForWearerInventory(long deliveryLoadID, long wearerInventoryID)
			throws ServerArchipelException;

	public long getRouteIDForDeliveryLoadDetail(long deliveryLoadDetailID) throws ServerArchipelException;
}
