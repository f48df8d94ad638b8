/*
 * Adds to the generic delegate three appendix queries: one by object ID, one by SelectionCriteria,
 * and a boolean test by customer.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of InvoiceAppendix objects, implemented by PDInvoiceAppendix.
 */
public interface IPDInvoiceAppendix extends IPersistenceDelegate<InvoiceAppendix> {

	public ArrayList getDNAppendixesForDirectInvoice(long objID) throws ServerArchipelException;

	/**
	 * Filtering is left wholly to the caller's SelectionCriteria, and the result is a raw
	 * ArrayList.
	 */
	public ArrayList getCollectionForDirectInvoiceAppendixes(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * customerCode is a long, not a String.
	 */
	public boolean hasInvoiceAppendixesForSalesNote(long customerCode) throws ServerArchipelException;
}
