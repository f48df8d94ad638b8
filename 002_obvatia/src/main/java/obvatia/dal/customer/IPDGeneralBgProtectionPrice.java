/*
 * Declares GeneralBgProtectionPrice persistence as a child delegate, with price lookups per
 * contract and ProductListPerCustomer and two SelectionCriteria queries.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data access of GeneralBgProtectionPrice objects, implemented by PDGeneralBgProtectionPrice.
 */
public interface IPDGeneralBgProtectionPrice extends IPDPOChild<GeneralBgProtectionPrice> {

	/**
	 * Returns one GenericPrice for the contract, product entry, price component and java.sql.Date;
	 * the all-prices sibling takes no date.
	 */
	public GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, ProductListPerCustomer plpc, int priceComponent, Date date)
			throws ServerArchipelException;

	public ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID, ProductListPerCustomer plpc, int priceComponent)
			throws ServerArchipelException;

	/**
	 * Returns a wildcard Collection, so callers can read GenericPrice subtypes but cannot add to
	 * it.
	 */
	public Collection<? extends GenericPrice> getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Narrows the SelectionCriteria query to one general price list.
	 */
	public List<GeneralBgProtectionPrice> getInfoCollection(SelectionCriteria sc, long generalPriceListID)
			throws ServerArchipelException;
}
