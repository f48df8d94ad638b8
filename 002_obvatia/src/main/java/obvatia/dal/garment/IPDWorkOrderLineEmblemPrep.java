/*
 * Declares persistence of emblem preparations, each addressed by a work order line emblem ID
 * paired with a receiveInStockHistoryID; callers test whether one exists, read the prepared
 * quantity per history ID, and update it under an add flag.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblemPrep;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WorkOrderLineEmblemPrep objects.
 */
public interface IPDWorkOrderLineEmblemPrep extends IPersistenceDelegate<WorkOrderLineEmblemPrep> {

	boolean existsWorkOrderLineEmblemPrep(long workOrderLineEmblemID, long receiveInStockHistoryID)
			throws ServerArchipelException;

	int getQuantityPrepared(long receiveInStockHistoryID) throws ServerArchipelException;

	void updateQtyPrepared(long workOrderLineEmblemID, long receiveInStockHistoryID, int qtyForCurrentRISH, boolean add)
			throws ServerArchipelException;
}
