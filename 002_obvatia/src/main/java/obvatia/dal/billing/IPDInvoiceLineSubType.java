/*
 * Declares data access for InvoiceLineSubType records and adds a description lookup.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of InvoiceLineSubType objects, implemented by PDInvoiceLineSubType.
 */
public interface IPDInvoiceLineSubType extends IPersistenceDelegate<InvoiceLineSubType> {

	/**
	 * Takes an int subtype, a long ID and the language ID, and returns the text as a String.
	 */
	public String getDescription(int subtype, long id, long currentLanguageID) throws ServerArchipelException;
}
