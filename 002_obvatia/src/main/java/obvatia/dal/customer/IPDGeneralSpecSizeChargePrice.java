/*
 * Adds one query to the inherited child-object operations; its loadAll takes a long named
 * customerID, where most sibling price interfaces take a general price list id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralSpecSizeChargePrice objects, implemented by PDGeneralSpecSizeChargePrice.
 */
public interface IPDGeneralSpecSizeChargePrice extends IPDPOChild<GeneralSpecSizeChargePrice> {

	public ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException;
}
