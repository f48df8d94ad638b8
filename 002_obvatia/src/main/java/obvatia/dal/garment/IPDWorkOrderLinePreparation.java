/*
 * Declares persistence of work order line preparations, each addressed by a work order line ID
 * paired with a receiveInStockHistoryID, as child objects through IPDPOChild. It reads prepared
 * and prepared-not-issued quantities, tests for existence, updates prepared and filled quantities,
 * and lists the preparations an issue needs.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of WorkOrderLinePreparation objects, implemented by PDWorkOrderLinePreparation.
 */
public interface IPDWorkOrderLinePreparation extends IPDPOChild<WorkOrderLinePreparation> {

	/**
	 * The flag forWOL decides what kind of record the id names, so the same id can give different
	 * totals under true and false.
	 */
	public int getQuantityPrepared(boolean forWOL, long id) throws ServerArchipelException;

	public boolean existsWorkOrderLinePreparation(long workOrderLineID, long receiveInStockHistoryID)
			throws ServerArchipelException;

	public void updateQtyPrepared(long workOrderLineID, long receiveInStockHistoryID, int qtyPrepared, boolean add, boolean updateAlsoQtyFilled)
			throws ServerArchipelException;

	public List<WorkOrderLinePreparation> getWorkOrderLinePreparationsForIssueSDO(long workOrderLineID, long receiveInStockHistoryID)
			throws ServerArchipelException;

	public void updateQtyFilled(long workOrderLineID, long receiveInStockHistoryID, int qtyFilled)
			throws ServerArchipelException;

	public int getQuantityPreparedNotIssued(boolean forWOL, long id) throws ServerArchipelException;
}
