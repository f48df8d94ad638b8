/*
 * Declares GeneralEmblemPrice persistence as a child delegate, with loading per general price
 * list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralEmblemPrice objects, implemented by PDGeneralEmblemPrice.
 */
public interface IPDGeneralEmblemPrice extends IPDPOChild<GeneralEmblemPrice> {

	/**
	 * Raw ArrayList result, filtered further by SelectionCriteria.
	 */
	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
