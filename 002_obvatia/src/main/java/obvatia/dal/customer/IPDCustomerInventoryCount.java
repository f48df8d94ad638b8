/*
 * Declares count reads and saves for one customer and count date, plus a date lookup.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerInventoryCount objects, implemented by PDCustomerInventoryCount.
 */
public interface IPDCustomerInventoryCount extends IPersistenceDelegate<CustomerInventoryCount> {

	/**
	 * Combines a raw list of dates, a customer ID, one count date and SelectionCriteria, and
	 * returns a raw list.
	 */
	public ArrayList getCustomerInventoryCountForDates(ArrayList dates, long customerId, Date countDate, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Saves a typed list of counts for one customer and count date in a single call.
	 */
	public void saveCustomerInventoryCount(long customerID, Date countDate, ArrayList<CustomerInventoryCount> cicArray)
			throws ServerArchipelException;

	/**
	 * Returns java.sql.Date values, but the signature does not fix the size of the list.
	 */
	public ArrayList<Date> getLast6BagTagsDatesForCustomer(long customerID, Date countDate) throws ServerArchipelException;
}
