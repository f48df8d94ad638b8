/*
 * Declares data access for SQStockCharge data, typed over PersistentObject. One method fetches
 * lines to invoice, and two overloads mark a customer's lines as invoiced under an invoice header
 * ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerActivities;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SQStockCharge objects.
 */
public interface IPDSQStockCharge extends IPersistenceDelegate<PersistentObject> {

	ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	/**
	 * Takes no date range, unlike the overload below, which also takes a start and end date.
	 */
	void setLinesToInvoiced(long customerID, long currentBusinessUnitID, long invoiceHeaderID) throws ServerArchipelException;

	void setLinesToInvoiced(long customerID, long invoiceBusinessUnitID, long invoiceHeaderID, Date startDate, Date endDate)
			throws ServerArchipelException;
}
