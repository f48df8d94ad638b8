/*
 * Declares a persistence delegate typed on the base PersistentObject. It adds a query for a
 * customer's lines to invoice on a date and an update of one processed line.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of its objects, implemented by PDUniqueItemMBYO.
 */
public interface IPDUniqueItemMBYO extends IPersistenceDelegate<PersistentObject> {

	public ArrayList getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException;

	public void updateMBYOInvoiceLine(Object processedUniqueItemMBYO) throws ServerArchipelException;
}
