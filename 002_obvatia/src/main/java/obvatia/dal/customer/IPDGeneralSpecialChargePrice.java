/*
 * Extends the child-object operations with a single loadAll that returns the special charge prices
 * of one general price list under the given selection criteria as a raw list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralSpecialChargePrice objects, implemented by PDGeneralSpecialChargePrice.
 */
public interface IPDGeneralSpecialChargePrice extends IPDPOChild<GeneralSpecialChargePrice> {

	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
