/*
 * Declares CustomerExtraInfo persistence plus one yes/no query per customer.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerExtraInfo objects, implemented by PDCustomerExtraInfo.
 */
public interface IPDCustomerExtraInfo extends IPersistenceDelegate<CustomerExtraInfo> {

	/**
	 * Answers for one customer ID only; no date or product narrows the check.
	 */
	public boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException;
}
