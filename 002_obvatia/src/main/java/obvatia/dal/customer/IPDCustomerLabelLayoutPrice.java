/*
 * Declares a child delegate for label layout prices with a dated lookup and a per-customer list,
 * each narrowed by an int type.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerLabelLayoutPrice objects, implemented by PDCustomerLabelLayoutPrice.
 */
public interface IPDCustomerLabelLayoutPrice extends IPDPOChild<CustomerLabelLayoutPrice> {

	/**
	 * labelType is an int, and the result is the IPOPrice interface.
	 */
	public IPOPrice getActualPrice(long customerID, Date endDate, int labelType) throws ServerArchipelException;

	/**
	 * Returns a typed list filtered by an int priceType.
	 */
	public ArrayList<CustomerLabelLayoutPrice> loadAll(long customerID, int priceType) throws ServerArchipelException;
}
