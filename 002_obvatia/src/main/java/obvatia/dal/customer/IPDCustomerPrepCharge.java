/*
 * Declares a child delegate for prep charges with a dated price lookup.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of CustomerPrepCharge objects, implemented by PDCustomerPrepCharge.
 */
public interface IPDCustomerPrepCharge extends IPDPOChild<CustomerPrepCharge> {

	/**
	 * Adds a reason code ID to the customer and end date keys.
	 */
	public IPOPrice getActualPrice(long customerID, Date endDate, long reasonCodeID) throws ServerArchipelException;
}
