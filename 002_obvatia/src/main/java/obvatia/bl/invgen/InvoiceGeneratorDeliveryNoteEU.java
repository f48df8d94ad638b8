package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invoice Generator Delivery Note EU of the invgen domain, as its callers use it.
 */
public class InvoiceGeneratorDeliveryNoteEU implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorDeliveryNoteEU() {
	}

	public void doGenerate(ArrayList arrayList, InvoiceParametersForDirectInvoiceEUDTO invoiceParametersForDirectInvoiceEUDTO) {
		// GENERATED: needs its rule
	}
}
