/*
 * Declares data access for SQWearer data, typed over PersistentObject. Its one method returns
 * lines to invoice for a customer and week range as a wildcard list.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SQWearer objects.
 */
public interface IPDSQWearer extends IPersistenceDelegate<PersistentObject> {

	ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date fromDateStartWeek, Date toDateEndWeek)
			throws ServerArchipelException;
}
