package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;

/**
 * Invoice Generator Sales Note EU of the invgen domain, as its callers use it.
 */
public class InvoiceGeneratorSalesNoteEU implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<InvoiceHeader> invoices;

	public InvoiceGeneratorSalesNoteEU() {
	}

	public ArrayList<InvoiceHeader> getInvoices() {
		return invoices;
	}

	public void doGenerate(ArrayList arrayList, InvoiceParametersForDirectInvoiceEUDTO invoiceParametersForDirectInvoiceEUDTO) {
		// GENERATED: needs its rule
	}
}
