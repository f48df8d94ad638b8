/*
 * Declares data access for SDOrderLineDetail records. One method creates a detail from a work
 * order line ID and a PurchaseOrderLineDetail, two test whether details already exist, and one
 * updates a cancelled quantity.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.SDOrderLineDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SDOrderLineDetail objects, implemented by PDSDOrderLineDetail.
 */
public interface IPDSDOrderLineDetail extends IPersistenceDelegate<SDOrderLineDetail> {

	public SDOrderLineDetail createSDOrderLineForPOLineDetail(long wolID, PurchaseOrderLineDetail pold)
			throws ServerArchipelException;

	public boolean existsMultipleSDODetails(long wolID) throws ServerArchipelException;

	/**
	 * Takes the same arguments as the create method, so a caller can check for an existing detail
	 * before creating one.
	 */
	public boolean existsSDODetails(long wolID, PurchaseOrderLineDetail pold) throws ServerArchipelException;

	public void updateCancelledQuantity(long workOrderLineID, int quantity) throws ServerArchipelException;
}
