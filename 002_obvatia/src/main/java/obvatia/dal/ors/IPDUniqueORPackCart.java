/*
 * Adds two lookups to the generic UniqueORPackCart delegate: a boolean check for a unique item in
 * a given cart, and a long answer for a unique item alone.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.UniqueORPackCart;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueORPackCart objects.
 */
public interface IPDUniqueORPackCart extends IPersistenceDelegate<UniqueORPackCart> {

	public boolean existUniqueORPackCartForUniqueItem(long uniqueItemID, long cartID) throws ServerArchipelException;

	public long existUniqueORPackForUniqueItem(long uniqueItemID) throws ServerArchipelException;
}
