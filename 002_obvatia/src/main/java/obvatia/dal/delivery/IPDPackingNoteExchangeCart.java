/*
 * Adds one lookup to the generic delegate, from a packing note id to a long exchange cart id. The
 * delegate is typed on the base PersistentObject rather than a specific class.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDPackingNoteExchangeCart.
 */
public interface IPDPackingNoteExchangeCart extends IPersistenceDelegate<PersistentObject> {

	public long getExchangeCartIdFromPackingNoteExchangeCart(long packingNoteID) throws ServerArchipelException;
}
