/*
 * Declares GeneralDiscountList persistence around ratification and a combined load of discount
 * lists.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of GeneralDiscountList objects, implemented by PDGeneralDiscountList.
 */
public interface IPDGeneralDiscountList extends IPersistenceDelegate<GeneralDiscountList> {

	/**
	 * Takes the same DTOPriceRatification list type that getGeneralDiscountsForRatificationDialog
	 * returns.
	 */
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	/**
	 * Keys on a general price list ID, whereas the per-customer variant keys on a customer ID.
	 */
	public List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType, long generalPriceListID)
			throws ServerArchipelException;

	/**
	 * Loads with SelectionCriteria plus a contract ID into a raw ArrayList.
	 */
	public ArrayList loadBothDiscountlists(SelectionCriteria selectionCriteria, long contractID)
			throws ServerArchipelException;
}
