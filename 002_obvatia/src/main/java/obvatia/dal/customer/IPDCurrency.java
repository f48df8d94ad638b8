/*
 * Declares Currency lookups by code, by ID, by plant and by business unit, plus two single-value
 * reads of a currency's code and its decimals.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Currency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Currency objects, implemented by PDCurrency.
 */
public interface IPDCurrency extends IPersistenceDelegate<Currency> {

	public Currency getCurrencyByCode(String currencyCode) throws ServerArchipelException;

	/**
	 * Its types are the reverse of getCurrencyByCode: it takes a long ID and yields a String.
	 */
	public String getCurrencyCode(long currencyID) throws ServerArchipelException;

	public Currency getPlantCurrencyByBU(long businessUnitID) throws ServerArchipelException;

	public Currency getPlantCurrency(long plantID) throws ServerArchipelException;

	public Currency getCurrencyMinimalInfo(long currencyID) throws ServerArchipelException;

	/**
	 * Returns a primitive int, so the result is never null.
	 */
	public int getCurrencyDecimals(long currencyID) throws ServerArchipelException;
}
