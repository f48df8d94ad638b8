package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Export Invoice Appendix To CSV of the billing domain, as its callers use it.
 */
public class ExportInvoiceAppendixToCSV implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportInvoiceAppendixToCSV() {
	}

	public void exportToCSV(long id) {
		// GENERATED: needs its rule
	}

	public void prepareExport(InvoiceHeader invoiceHeader, long id, int number, int number2) {
		// GENERATED: needs its rule
	}

	public void resetValuesForExportToCostsPerWearerCSV() {
		// GENERATED: needs its rule
	}
}
