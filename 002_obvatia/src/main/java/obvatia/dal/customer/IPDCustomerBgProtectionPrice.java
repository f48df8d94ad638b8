/*
 * Extends the child-delegate contract for CustomerBgProtectionPrice with one list query per
 * product list and price component, one criteria query and one existence check per customer link.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Data access of CustomerBgProtectionPrice objects, implemented by PDCustomerBgProtectionPrice.
 */
public interface IPDCustomerBgProtectionPrice extends IPDPOChild<CustomerBgProtectionPrice> {

	/**
	 * The price component is an int and the result is a raw ArrayList.
	 */
	public ArrayList getAllCustomerBgProtectionPrices(ProductListPerCustomer parent, int priceComponent)
			throws ServerArchipelException;

	/**
	 * The wildcard lets callers read every element as a GenericPrice, but not add to the
	 * collection.
	 */
	public Collection<? extends GenericPrice> getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException;

	public boolean isCustomerBgProtectionDefined(long customerLinkID) throws ServerArchipelException;
}
