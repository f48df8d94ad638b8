/*
 * Declares rent price lookups for one general price list on top of the inherited child-object
 * operations; both methods return raw lists, so callers cast the elements themselves.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralRentPrice objects, implemented by PDGeneralRentPrice.
 */
public interface IPDGeneralRentPrice extends IPDPOChild<GeneralRentPrice> {

	public ArrayList getSizeSpecialRentPricesForToolTip(GeneralRentPrice parentPrice) throws ServerArchipelException;

	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
