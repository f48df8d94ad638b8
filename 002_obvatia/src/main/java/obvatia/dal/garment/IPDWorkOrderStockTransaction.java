/*
 * Declares persistence of work order stock transactions; the generic type is PersistentObject, so
 * create, loadInfo and storeInfo are redeclared with the WorkOrderStockTransaction type.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WorkOrderStockTransaction objects.
 */
public interface IPDWorkOrderStockTransaction extends IPersistenceDelegate<PersistentObject> {

	void create(WorkOrderStockTransaction wost) throws ServerArchipelException;

	void loadInfo(WorkOrderStockTransaction workOrderStockTransaction) throws ServerArchipelException;

	void storeInfo(WorkOrderStockTransaction workOrderStockTransaction) throws ServerArchipelException;
}
