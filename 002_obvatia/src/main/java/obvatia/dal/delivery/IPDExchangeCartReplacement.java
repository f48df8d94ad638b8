/*
 * Declares ExchangeCartReplacement lookups and removal, keyed by container id and an int
 * replacement type or by exchange cart id. Each of them can throw ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCartReplacement;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ExchangeCartReplacement objects, implemented by PDExchangeCartReplacement.
 */
public interface IPDExchangeCartReplacement extends IPersistenceDelegate<ExchangeCartReplacement> {

	/**
	 * Has the same parameters as getExchangeCartReplacementID, and both return a long.
	 */
	public long getExchangeCartReplacement(long containerID, int replacementType) throws ServerArchipelException;

	public long getExchangeCartReplacementID(long containerID, int replacementType) throws ServerArchipelException;

	public long getContainerReplacementForExchangeCart(long exchangeCartID, long containerID, int replacementType)
			throws ServerArchipelException;

	/**
	 * Uses the same key pair as the two getters above, container id and replacement type, and
	 * returns nothing.
	 */
	public void removeExchangeCartReplacement(long containerID, int replacementType) throws ServerArchipelException;

	/**
	 * The only method here that returns a String.
	 */
	public String getContainerReplacingExchangeCart(long exchangeCartID) throws ServerArchipelException;
}
