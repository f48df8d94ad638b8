package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invoice Generator Direct Client Invoices For Batches of the invgen domain, as its callers use it.
 */
public class InvoiceGeneratorDirectClientInvoicesForBatches implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList invoices;

	public InvoiceGeneratorDirectClientInvoicesForBatches() {
	}

	public ArrayList getInvoices() {
		return invoices;
	}

	public void doGenerate(ArrayList arrayList, InvoiceParametersForDirectInvoiceEUDTO invoiceParametersForDirectInvoiceEUDTO) {
		// GENERATED: needs its rule
	}
}
