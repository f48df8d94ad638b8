/*
 * Declares creation of DeliveryLoadDetailScan records and a check whether a unique item is already
 * scanned on a delivery lot.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.scan.DeliveryLoadDetailScan;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of DeliveryLoadDetailScan objects, implemented by PDDeliveryLoadDetailScan.
 */
public interface IPDDeliveryLoadDetailScan extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Returns a long, where the create methods of the CGP delegates return nothing.
	 */
	public long create(DeliveryLoadDetailScan deliveryLoadDetailScan) throws ServerArchipelException;

	/**
	 * Without the public keyword this is still public, as with every interface method.
	 */
	boolean isItemAlreadyScannedOnDeliveryLot(long uniqueItemID, long deliveryLoadID) throws ServerArchipelException;
}
