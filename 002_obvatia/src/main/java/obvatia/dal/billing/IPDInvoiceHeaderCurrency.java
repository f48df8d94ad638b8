/*
 * Declares data access for InvoiceHeaderCurrency records. It adds one filtered query to the
 * members it inherits from IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of InvoiceHeaderCurrency objects, implemented by PDInvoiceHeaderCurrency.
 */
public interface IPDInvoiceHeaderCurrency extends IPersistenceDelegate<InvoiceHeaderCurrency> {

	/**
	 * Returns a typed list of InvoiceHeaderCurrency objects that match the given
	 * SelectionCriteria.
	 */
	public ArrayList<InvoiceHeaderCurrency> getInvoiceHeaderCurrencies(SelectionCriteria sc)
			throws ServerArchipelException;
}
