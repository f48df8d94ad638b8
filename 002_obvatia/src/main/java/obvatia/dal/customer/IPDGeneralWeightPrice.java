/*
 * Extends the child-object operations with a loadAll that lists the weight prices of one general
 * price list under the given selection criteria, returned as a raw list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralWeightPrice objects, implemented by PDGeneralWeightPrice.
 */
public interface IPDGeneralWeightPrice extends IPDPOChild<GeneralWeightPrice> {

	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
