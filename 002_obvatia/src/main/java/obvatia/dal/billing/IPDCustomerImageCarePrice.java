/*
 * Adds to the generic persistence delegate one query that takes a ProductListPerCustomer and
 * returns that parent's prices.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerImageCarePrice objects, implemented by PDCustomerImageCarePrice.
 */
public interface IPDCustomerImageCarePrice extends IPersistenceDelegate<CustomerImageCarePrice> {

	/**
	 * The raw ArrayList result gives callers Object elements to cast, and ServerArchipelException
	 * must be caught or declared.
	 */
	public ArrayList getAllCustomerImageCarePrices(ProductListPerCustomer parent) throws ServerArchipelException;
}
