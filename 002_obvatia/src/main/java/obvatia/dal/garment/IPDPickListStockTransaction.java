/*
 * The type parameter is PersistentObject, not PickListStockTransaction. Inherited methods
 * therefore work on the general type, and only the added create takes the specific class.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.PickListStockTransaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PickListStockTransaction objects.
 */
public interface IPDPickListStockTransaction extends IPersistenceDelegate<PersistentObject> {

	void create(PickListStockTransaction pickListStockTransaction) throws ServerArchipelException;
}
