/*
 * Adds to the generic persistence delegate one query that takes a ProductListPerCustomer and
 * returns its prices as a list.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerEasyCarePrice objects, implemented by PDCustomerEasyCarePrice.
 */
public interface IPDCustomerEasyCarePrice extends IPersistenceDelegate<CustomerEasyCarePrice> {

	/**
	 * The list is a raw ArrayList, so each element comes back as Object and needs a cast.
	 */
	public ArrayList getAllCustomerEasyCarePrices(ProductListPerCustomer parent) throws ServerArchipelException;
}
