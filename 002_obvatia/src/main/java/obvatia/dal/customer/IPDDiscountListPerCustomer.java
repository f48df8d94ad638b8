/*
 * Declares DiscountListPerCustomer persistence around a ratification round trip of
 * DTOPriceRatification lists, plus one query driven by SelectionCriteria.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of DiscountListPerCustomer objects, implemented by PDDiscountListPerCustomer.
 */
public interface IPDDiscountListPerCustomer extends IPersistenceDelegate<DiscountListPerCustomer> {

	/**
	 * Takes the same List<DTOPriceRatification> type that
	 * getCustomerDiscountsForRatificationDialog returns, so dialog results can be passed straight
	 * back here or to deleteForRatification.
	 */
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	public List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID, int priceType)
			throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList filtered by SelectionCriteria and an active flag.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;
}
