/*
 * Declares CustomerStockChargeInfo persistence plus a lookup by customer.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerStockChargeInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerStockChargeInfo objects, implemented by PDCustomerStockChargeInfo.
 */
public interface IPDCustomerStockChargeInfo extends IPersistenceDelegate<CustomerStockChargeInfo> {

	/**
	 * Keyed by the customer ID and typed on the concrete info class.
	 */
	public CustomerStockChargeInfo getCustomerStockChargeInfo(long customerID) throws ServerArchipelException;
}
