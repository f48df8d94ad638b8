/*
 * Declares a dated price lookup on a delegate typed on PersistentObject.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of CustomerServiceCostsPrice objects, implemented by PDCustomerServiceCostsPrice.
 */
public interface IPDCustomerServiceCostsPrice extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Unlike the other getActualPrice methods, this returns the concrete CustomerServiceCostsPrice
	 * rather than IPOPrice, narrowed by an int priceType.
	 */
	public CustomerServiceCostsPrice getActualPrice(long customerID, Date endDate, int priceType) throws ServerArchipelException;
}
