package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PurchaseOrderStockTransaction objects.
 */
public interface IPDPurchaseOrderStockTransaction {

	void create(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException;

	void loadInfo(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException;

	void storeInfo(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException;
}
