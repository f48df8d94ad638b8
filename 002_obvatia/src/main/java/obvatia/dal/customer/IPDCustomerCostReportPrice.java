/*
 * Declares a dated price lookup on top of a delegate typed on PersistentObject, so inherited
 * methods take and return the base type.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerCostReportPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of CustomerCostReportPrice objects, implemented by PDCustomerCostReportPrice.
 */
public interface IPDCustomerCostReportPrice extends IPersistenceDelegate<PersistentObject> {

	/**
	 * The result is the IPOPrice interface, not a concrete price class.
	 */
	public IPOPrice getActualPrice(long plpc_ID, Date date) throws ServerArchipelException;
}
