/*
 * Declares GeneralInsurancePrice persistence as a child delegate, with loading per general price
 * list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of GeneralInsurancePrice objects, implemented by PDGeneralInsurancePrice.
 */
public interface IPDGeneralInsurancePrice extends IPDPOChild<GeneralInsurancePrice> {

	/**
	 * Raw ArrayList result, filtered further by SelectionCriteria.
	 */
	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
