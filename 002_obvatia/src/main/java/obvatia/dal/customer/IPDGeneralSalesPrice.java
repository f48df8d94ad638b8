/*
 * Declares sales price queries beyond the inherited child-object operations, several of them keyed
 * by product and size ids, with or without a general price list id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralSalesPrice objects, implemented by PDGeneralSalesPrice.
 */
public interface IPDGeneralSalesPrice extends IPDPOChild<GeneralSalesPrice> {

	public ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Overloaded with the two-argument form below, which takes no price list id; both forms return
	 * raw lists.
	 */
	public ArrayList getGeneralSalesPrice(long gpl_id, long prod_id, long size_id) throws ServerArchipelException;

	public ArrayList getGeneralSalesPrice(long prod_id, long size_id) throws ServerArchipelException;

	/**
	 * Returns a yes/no answer from the product, size, price list and sales price ids plus an int
	 * mode.
	 */
	public boolean isPriceForVolume1(long prod_id, long size_id, long gpl_id, long gsp_id, int mode)
			throws ServerArchipelException;

	/**
	 * Unlike the rent and replacement tooltip queries, this one returns a typed list of
	 * GeneralSalesPrice.
	 */
	public ArrayList<GeneralSalesPrice> getSizeSpecialSalesPricesForToolTip(GeneralSalesPrice parentPrice)
			throws ServerArchipelException;
}
