/*
 * Extends persistence operations typed on PersistentObject and adds one lookup that returns the
 * service cost price of a product-list-per-customer line for an end date and an int price type.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of PlpcServiceCostsPrice objects, implemented by PDPlpcServiceCostsPrice.
 */
public interface IPDPlpcServiceCostsPrice extends IPersistenceDelegate<PersistentObject> {

	public PlpcServiceCostsPrice getActualPrice(long productListPerCustomerID, Date endDate, int priceType)
			throws ServerArchipelException;
}
