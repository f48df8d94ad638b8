package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;

/**
 * Invoice Generator Sales Note US of the invgen domain, as its callers use it.
 */
public class InvoiceGeneratorSalesNoteUS implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorSalesNoteUS() {
	}

	public ArrayList<InvoiceHeader> doGenerate(ArrayList arrayList, InvoiceParametersForDirectInvoiceEUDTO invoiceParametersForDirectInvoiceEUDTO) {
		return null; // GENERATED: needs its rule
	}
}
