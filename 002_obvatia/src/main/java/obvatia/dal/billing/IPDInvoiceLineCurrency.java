/*
 * Declares data access for InvoiceLineCurrency records and adds one query keyed on an invoice
 * line.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of InvoiceLineCurrency objects, implemented by PDInvoiceLineCurrency.
 */
public interface IPDInvoiceLineCurrency extends IPersistenceDelegate<InvoiceLineCurrency> {

	/**
	 * Returns a raw ArrayList for the given invoice line ID, so callers must cast its elements.
	 */
	public ArrayList getCollectionWithInvoiceHeaderCurrency(long invoiceLineID) throws ServerArchipelException;
}
