/*
 * Adds wash price queries to the inherited child-object operations: one filtered by price list and
 * selection criteria, one by delivery date.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of GeneralWashPrice objects, implemented by PDGeneralWashPrice.
 */
public interface IPDGeneralWashPrice extends IPDPOChild<GeneralWashPrice> {

	/**
	 * Takes a java.sql.Date, so callers holding a java.util.Date must convert it first.
	 */
	public ArrayList getProductInfoForDWFromGWP(Date deliveryDate) throws ServerArchipelException;

	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
