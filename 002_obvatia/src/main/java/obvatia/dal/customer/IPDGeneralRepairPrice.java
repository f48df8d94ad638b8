/*
 * Adds one query to the inherited child-object operations, which lists the repair prices of a
 * general price list under the given selection criteria and returns them as a raw list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralRepairPrice objects, implemented by PDGeneralRepairPrice.
 */
public interface IPDGeneralRepairPrice extends IPDPOChild<GeneralRepairPrice> {

	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
