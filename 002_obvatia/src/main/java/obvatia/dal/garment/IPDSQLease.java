/*
 * Declares data access for SQLease data, typed over PersistentObject. Two overloads fetch lines to
 * invoice for a customer, and a third method marks given SQLease lines as invoiced against an
 * InvoiceHeader.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.SQLease;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SQLease objects.
 */
public interface IPDSQLease extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Returns ArrayList of wildcard type, so callers can read elements only as Object.
	 */
	ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long currentBusinessUnitID) throws ServerArchipelException;

	ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	/**
	 * Takes typed SQLease lines and the InvoiceHeader they are to be linked to.
	 */
	void setLinesToInvoiced(ArrayList<SQLease> sqLeaseItemsLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
