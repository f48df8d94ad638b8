/*
 * Declares the CustomerWeightDiscount persistence contract on top of the child operations
 * inherited from IPDPOChild.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerWeightDiscount objects, implemented by PDCustomerWeightDiscount.
 */
public interface IPDCustomerWeightDiscount extends IPDPOChild<CustomerWeightDiscount> {

	/**
	 * The parameter is a raw ArrayList, so element types are not checked at compile time.
	 */
	public void storeAllCustomerWeightDiscounts(ArrayList lines) throws ServerArchipelException;
}
