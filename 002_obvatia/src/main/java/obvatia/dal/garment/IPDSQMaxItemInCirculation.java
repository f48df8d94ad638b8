/*
 * Declares data access for SQMaxItemInCirculation data, typed over PersistentObject. Its one
 * method returns typed lines to invoice for a customer over a date range, limited by a list of
 * CustomerActivities.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SQMaxItemInCirculation objects.
 */
public interface IPDSQMaxItemInCirculation extends IPersistenceDelegate<PersistentObject> {

	ArrayList<SQMaxItemInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeekMaxItem, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;
}
