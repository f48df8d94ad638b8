/*
 * Declares StockTransferHeader data access through IPersistenceDelegate. A header can be created
 * or updated from a WorkOrder, loaded by its ID, or have its ID looked up from a purchase order
 * header ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of StockTransferHeader objects.
 */
public interface IPDStockTransferHeader extends IPersistenceDelegate<StockTransferHeader> {

	StockTransferHeader createOrUpdateStockTransferHeaderForPushOrder(WorkOrder workOrder) throws ServerArchipelException;

	StockTransferHeader getStockTransferHeader(long stockTransferHeaderId) throws ServerArchipelException;

	long getStockTransferHeaderID(long purchaseOrderHeaderID) throws ServerArchipelException;
}
