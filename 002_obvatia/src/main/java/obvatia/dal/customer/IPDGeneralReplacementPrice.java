/*
 * Adds replacement price queries to the inherited child-object operations; every method here
 * returns a raw ArrayList and reports failures through ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralReplacementPrice objects, implemented by PDGeneralReplacementPrice.
 */
public interface IPDGeneralReplacementPrice extends IPDPOChild<GeneralReplacementPrice> {

	/**
	 * Takes the price list, product and size code ids together and returns a list, so callers must
	 * handle zero or several matches.
	 */
	public ArrayList getGeneralReplPrice(long gplID, long productID, long idSizeCode) throws ServerArchipelException;

	public ArrayList getSizeSpecialReplacementPricesForToolTip(GeneralReplacementPrice parentPrice)
			throws ServerArchipelException;

	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
