/*
 * Extends IPersistenceDelegate for ClientInvoiceCategory with two per-customer queries. Each
 * declares ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ClientInvoiceCategory objects.
 */
public interface IPDClientInvoiceCategory extends IPersistenceDelegate<ClientInvoiceCategory> {

	/**
	 * Returns a list typed to ClientInvoiceCategory and takes a boolean after the customer ID.
	 */
	public ArrayList<ClientInvoiceCategory> getAllClientInvoiceCategoryForWeb(long customerID, boolean onlyDefault) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers must cast its elements.
	 */
	public ArrayList getAllClientsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID) throws ServerArchipelException;
}
