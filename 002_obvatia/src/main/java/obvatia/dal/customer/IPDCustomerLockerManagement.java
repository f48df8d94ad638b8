/*
 * Declares CustomerLockerManagement persistence plus a load by customer.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerLockerManagement objects, implemented by PDCustomerLockerManagement.
 */
public interface IPDCustomerLockerManagement extends IPersistenceDelegate<CustomerLockerManagement> {

	/**
	 * Keyed by the customer ID and typed on the concrete class.
	 */
	public CustomerLockerManagement loadIfExists(long customerID) throws ServerArchipelException;
}
