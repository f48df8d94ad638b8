/*
 * Declares data access for SQMatInCirculation data, typed over PersistentObject. Two overloads
 * return raw lists of lines to invoice for a customer within a week range, filtered by year, week
 * and status quo subtypes.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerActivities;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SQMatInCirculation objects.
 */
public interface IPDSQMatInCirculation extends IPersistenceDelegate<PersistentObject> {

	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQMats, int lastWeekSQMats, ArrayList sqSubTypesRegularOrCombined)
			throws ServerArchipelException;

	/**
	 * Identical to the overload above except for the extra list of CustomerActivities.
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQMats, int lastWeekSQMats, ArrayList sqSubTypesRegularOrCombined, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;
}
