package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDPackingNoteExchangeCart.
 */
public interface IPDPackingNoteExchangeCart {

	public long getExchangeCartIdFromPackingNoteExchangeCart(long packingNoteID) throws ServerArchipelException;
}
