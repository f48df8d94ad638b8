/*
 * Declares a dated price lookup and a per-customer listing, both filtered by an int price type,
 * with the delegate typed on PersistentObject.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerLockerPrice objects, implemented by PDCustomerLockerPrice.
 */
public interface IPDCustomerLockerPrice extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Returns the IPOPrice interface for one customer, date and price type.
	 */
	public IPOPrice getActualPrice(long customerID, Date date, int priceType) throws ServerArchipelException;

	/**
	 * Returns a raw list, so callers cast each element.
	 */
	public ArrayList loadAll(long customerID, int priceType) throws ServerArchipelException;
}
