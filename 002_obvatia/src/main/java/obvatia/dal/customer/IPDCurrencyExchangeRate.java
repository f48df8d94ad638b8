/*
 * Declares exchange-rate reads on top of the inherited CurrencyExchangeRate persistence
 * operations. Its dates are java.sql.Date values.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CurrencyExchangeRate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CurrencyExchangeRate objects, implemented by PDCurrencyExchangeRate.
 */
public interface IPDCurrencyExchangeRate extends IPersistenceDelegate<CurrencyExchangeRate> {

	/**
	 * Takes a whole CurrencyExchangeRate rather than IDs and returns a primitive double.
	 */
	public double getExchangeRateForCurrency(CurrencyExchangeRate currentExchangeRate) throws ServerArchipelException;

	public ArrayList<CurrencyExchangeRate> getAllCurrencyExchangeRates(SelectionCriteria sc, Date dateActive)
			throws ServerArchipelException;

	/**
	 * ArrayList<Object> lets elements of any type come back, so callers check or cast each one.
	 * Both currency IDs are long, so the compiler does not check their order.
	 */
	public ArrayList<Object> getExchangeRateForCurrenciesAndDate(long baseCurrencyID, long exchangeCurrencyID, Date startDate)
			throws ServerArchipelException;
}
