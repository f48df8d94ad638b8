/*
 * Declares a child delegate for wash discounts with a bulk store.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerWashDiscount objects, implemented by PDCustomerWashDiscount.
 */
public interface IPDCustomerWashDiscount extends IPDPOChild<CustomerWashDiscount> {

	/**
	 * Takes a raw list of lines in one call, so element types go unchecked at compile time.
	 */
	public void storeAllCustomerWashDiscounts(ArrayList lines) throws ServerArchipelException;
}
