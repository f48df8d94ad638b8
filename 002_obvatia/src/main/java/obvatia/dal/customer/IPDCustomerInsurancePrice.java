/*
 * Declares a dated price lookup and a per-customer listing, with the delegate typed on
 * PersistentObject.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerInsurancePrice objects, implemented by PDCustomerInsurancePrice.
 */
public interface IPDCustomerInsurancePrice extends IPersistenceDelegate<PersistentObject> {

	/**
	 * The result is the IPOPrice interface shared by the other price delegates.
	 */
	public IPOPrice getActualPrice(long customerID, Date endDate) throws ServerArchipelException;

	/**
	 * Raw ArrayList, so callers cast each element.
	 */
	public ArrayList loadAll(long customerID) throws ServerArchipelException;
}
