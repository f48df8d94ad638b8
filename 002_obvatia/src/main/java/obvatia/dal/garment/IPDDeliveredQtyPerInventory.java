/*
 * Declares persistence for DeliveredQtyPerInventory rows: marking lines invoiced, and reading and
 * updating delivered quantities per customer at a date. The inherited generic operations are typed
 * to PersistentObject, not to DeliveredQtyPerInventory.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import java.util.ArrayList;
import obvatia.bl.garment.DeliveredQtyPerInventory;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of DeliveredQtyPerInventory objects.
 */
public interface IPDDeliveredQtyPerInventory extends IPersistenceDelegate<PersistentObject> {

	/**
	 * The processed inventories argument is typed Object, so the compiler accepts any value here.
	 */
	void setLinesToInvoiced(long invoiceHeaderID, Object processedWearerInventoriesForDeliveredQty, Date drivingDate)
			throws ServerArchipelException;

	ArrayList<DeliveredQtyPerInventory> getDeliveredQuantitiesPerInventoryPerCustomer(long customerID, Date date) throws ServerArchipelException;

	void updateDeliveredQuantitiesPerInventory(ArrayList<DeliveredQtyPerInventory> lines, Date date) throws ServerArchipelException;
}
