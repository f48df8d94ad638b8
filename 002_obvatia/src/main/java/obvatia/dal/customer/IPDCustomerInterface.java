/*
 * Declares CustomerInterface persistence plus one plant update.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInterface;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerInterface objects, implemented by PDCustomerInterface.
 */
public interface IPDCustomerInterface extends IPersistenceDelegate<CustomerInterface> {

	/**
	 * Identifies the customer by a number rather than an ID, and the plant by a String code.
	 */
	public void updatePlantForCustomer(String plantCode, long customerNumber) throws ServerArchipelException;
}
