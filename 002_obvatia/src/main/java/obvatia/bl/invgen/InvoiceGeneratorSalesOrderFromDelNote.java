package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invoice Generator Sales Order From Del Note of the invgen domain, as its callers use it.
 */
public class InvoiceGeneratorSalesOrderFromDelNote implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorSalesOrderFromDelNote() {
	}

	public void doGenerate(ArrayList arrayList, InvoiceParametersForDirectInvoiceEUDTO invoiceParametersForDirectInvoiceEUDTO) {
		// GENERATED: needs its rule
	}
}
