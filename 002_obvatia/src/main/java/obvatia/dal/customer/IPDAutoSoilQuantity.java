/*
 * Declares the data access of auto-soil quantities. Each is addressed by a plpcID and a day
 * number, apart from one removal that works by customer and delivery day. The generic type is
 * PersistentObject, so new records go through create(AutoSoilQuantity).
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.AutoSoilQuantity;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of AutoSoilQuantity objects, implemented by PDAutoSoilQuantity.
 */
public interface IPDAutoSoilQuantity extends IPersistenceDelegate<PersistentObject> {

	public void create(AutoSoilQuantity asq) throws ServerArchipelException;

	/**
	 * The check also takes a quantity and a standard delivery line.
	 */
	public boolean existsAutoSoilThatExceedsDelQty(long plpcID, int quantity, int dayNr, long standardDeliveryLineID)
			throws ServerArchipelException;

	public void removeASQ(long plpcID, int dayNr) throws ServerArchipelException;

	public void removeASQOnDeleteCustomerDeliveryDay(long customerID, long dayID) throws ServerArchipelException;

	public void updateASQ(long plpcID, int dayNr, int amount) throws ServerArchipelException;

	public int getQtyForPlpcAndDay(long plpcID, int dayNumber) throws ServerArchipelException;
}
