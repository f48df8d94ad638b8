/*
 * Declares two MBYO invoicing operations over a generic PersistentObject delegate. Lines for a
 * customer ID and an invoice date come back as a List<?>, and updateMBYOInvoiceLine takes a
 * processed line as a plain Object, so callers cast in both directions.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

/**
 * Data access of its objects, implemented by PDNonGarmentMBYO.
 */
public interface IPDNonGarmentMBYO extends IPersistenceDelegate<PersistentObject> {

	public List<?> getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException;

	public void updateMBYOInvoiceLine(Object processedNonGarmentItemMBYO) throws ServerArchipelException;
}
