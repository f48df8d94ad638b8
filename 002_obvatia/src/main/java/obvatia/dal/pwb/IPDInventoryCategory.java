/*
 * Adds to the IPersistenceDelegate contract for InventoryCategory one lookup keyed by a category
 * and a customer.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.InventoryCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of InventoryCategory objects.
 */
public interface IPDInventoryCategory extends IPersistenceDelegate<InventoryCategory> {

	/**
	 * Returns an array of boxed Boolean. The type allows null entries, so callers should not unbox
	 * the entries unchecked.
	 */
	public Boolean[] getAllUsedForOptionSelected(long inventoryCategoryID, long customerID) throws ServerArchipelException;
}
