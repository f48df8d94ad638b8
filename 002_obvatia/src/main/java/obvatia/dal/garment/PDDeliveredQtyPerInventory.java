package obvatia.dal.garment;

import obvatia.bl.garment.DeliveredQtyPerInventory;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveredQtyPerInventory.
 */
@Repository
public class PDDeliveredQtyPerInventory implements IPDDeliveredQtyPerInventory {


	@Override
	public void setLinesToInvoiced(long invoiceHeaderID, Object processedWearerInventoriesForDeliveredQty, Date drivingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<DeliveredQtyPerInventory> getDeliveredQuantitiesPerInventoryPerCustomer(long customerID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateDeliveredQuantitiesPerInventory(ArrayList<DeliveredQtyPerInventory> lines, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
