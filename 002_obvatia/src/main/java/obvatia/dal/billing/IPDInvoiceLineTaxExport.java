/*
 * Declares data access for InvoiceLineTaxExport records and adds an existence check per invoice
 * line.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineTaxExport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of InvoiceLineTaxExport objects, implemented by PDInvoiceLineTaxExport.
 */
public interface IPDInvoiceLineTaxExport extends IPersistenceDelegate<InvoiceLineTaxExport> {

	/**
	 * Returns a primitive boolean for one invoice line ID, so there is no null case.
	 */
	public boolean existsInvoiceLineTaxExport(long invoiceLineID) throws ServerArchipelException;
}
