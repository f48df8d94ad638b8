/*
 * The type parameter is PersistentObject, not PurchaseOrderStockTransaction. Inherited methods
 * therefore work on the general type, while the three added methods take the specific class and
 * return nothing.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.PurchaseOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PurchaseOrderStockTransaction objects.
 */
public interface IPDPurchaseOrderStockTransaction extends IPersistenceDelegate<PersistentObject> {

	void create(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException;

	/**
	 * loadInfo and storeInfo both take the transaction object itself rather than an ID.
	 */
	void loadInfo(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException;

	void storeInfo(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException;
}
