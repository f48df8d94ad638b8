/*
 * Declares Country lookups by customer and by country ID, and a currency ID per country, beyond
 * the inherited persistence operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Country objects, implemented by PDCountry.
 */
public interface IPDCountry extends IPersistenceDelegate<Country> {

	public Country getCountryOfCustomer(long customerID) throws ServerArchipelException;

	public long getCurrencyIdForCountry(long countryID) throws ServerArchipelException;

	public Country getTaxableCountry() throws ServerArchipelException;

	/**
	 * Overload of the no-argument getTaxableCountry that takes a countryID and a mustDefineTax
	 * flag.
	 */
	public Country getTaxableCountry(long countryID, boolean mustDefineTax) throws ServerArchipelException;
}
