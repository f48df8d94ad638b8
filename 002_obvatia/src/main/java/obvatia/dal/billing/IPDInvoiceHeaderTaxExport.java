/*
 * Declares data access for InvoiceHeaderTaxExport records and adds one existence check to the
 * inherited members.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of InvoiceHeaderTaxExport objects, implemented by PDInvoiceHeaderTaxExport.
 */
public interface IPDInvoiceHeaderTaxExport extends IPersistenceDelegate<InvoiceHeaderTaxExport> {

	/**
	 * Answers with a primitive boolean for a single record ID, so callers never get a null result.
	 */
	public boolean existsRecord(long invoiceHeaderTaxExportID) throws ServerArchipelException;
}
