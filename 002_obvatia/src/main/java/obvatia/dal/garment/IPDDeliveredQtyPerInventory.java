package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of DeliveredQtyPerInventory objects.
 */
public interface IPDDeliveredQtyPerInventory {

	void setLinesToInvoiced(long invoiceHeaderID, Object processedWearerInventoriesForDeliveredQty, Date drivingDate)
			throws ServerArchipelException;
}
