/*
 * Adds to the generic delegate a frequency lookup keyed by customer and product.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of InvoiceFrequency objects, implemented by PDInvoiceFrequency.
 */
public interface IPDInvoiceFrequency extends IPersistenceDelegate<InvoiceFrequency> {

	/**
	 * The int result cannot be null, so the implementation decides which value stands for no
	 * match.
	 */
	public int getInvoiceFrequencyForPLPC(long customerID, long productID) throws ServerArchipelException;
}
