package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.DeliveredQtyPerInventory;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveredQtyPerInventory.
 */
@Repository
public class PDDeliveredQtyPerInventory extends PersistenceDelegate<PersistentObject> implements IPDDeliveredQtyPerInventory {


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

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveredQtyPerInventory reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveredQtyPerInventory reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDDeliveredQtyPerInventory reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveredQtyPerInventory reads and writes with its own queries");
	}
}
