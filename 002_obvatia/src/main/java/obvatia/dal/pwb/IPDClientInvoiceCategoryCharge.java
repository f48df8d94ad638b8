/*
 * Extends IPersistenceDelegate for ClientInvoiceCategoryCharge with two reads keyed by an invoice
 * category ID and a removal keyed by a category and a special charge.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ClientInvoiceCategoryCharge objects.
 */
public interface IPDClientInvoiceCategoryCharge extends IPersistenceDelegate<ClientInvoiceCategoryCharge> {

	/**
	 * Returns List<?>, so callers can read elements only as Object unless they cast.
	 */
	public List<?> getLinesToInvoice(long invoiceCategoryID) throws ServerArchipelException;

	/**
	 * Takes the same kind of single ID as getLinesToInvoice but returns a raw ArrayList.
	 */
	public ArrayList loadAll(long idInvoiceCategory) throws ServerArchipelException;

	public void removeClientInvoiceCategoryCharge(long clientInvoiceCategoryID, long specialChargeID) throws ServerArchipelException;
}
