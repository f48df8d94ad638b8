/*
 * Adds to the generic delegate one lookup of a definition by a report ID.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of InvoiceAppendixDefinition objects, implemented by PDInvoiceAppendixDefinition.
 */
public interface IPDInvoiceAppendixDefinition extends IPersistenceDelegate<InvoiceAppendixDefinition> {

	/**
	 * It returns one object, not a collection. What it returns when no definition matches is left
	 * to the implementation.
	 */
	public InvoiceAppendixDefinition getInvoiceAppendixDefinitionByReport(long rptID) throws ServerArchipelException;
}
