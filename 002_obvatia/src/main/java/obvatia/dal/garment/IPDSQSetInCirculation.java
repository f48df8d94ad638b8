/*
 * Declares data access for SQSetInCirculation data, typed over PersistentObject. It offers two
 * overloads returning raw lists of lines to invoice for a customer and week range.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerActivities;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SQSetInCirculation objects.
 */
public interface IPDSQSetInCirculation extends IPersistenceDelegate<PersistentObject> {

	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek)
			throws ServerArchipelException;

	/**
	 * Identical to the overload above except for the extra list of CustomerActivities.
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;
}
