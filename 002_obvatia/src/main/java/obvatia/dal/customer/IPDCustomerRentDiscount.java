/*
 * Declares a child delegate for rent discounts with a bulk store.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerRentDiscount objects, implemented by PDCustomerRentDiscount.
 */
public interface IPDCustomerRentDiscount extends IPDPOChild<CustomerRentDiscount> {

	/**
	 * Takes a raw list of lines in one call, so element types go unchecked at compile time.
	 */
	public void storeAllCustomerRentDiscounts(ArrayList lines) throws ServerArchipelException;
}
