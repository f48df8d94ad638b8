package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;

/**
 * Invoice Generator Client Excess Amounts of the invgen domain, as its callers use it.
 */
public class InvoiceGeneratorClientExcessAmounts implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorClientExcessAmounts() {
	}

	public void doGenerate(ArrayList<Customer> arrayList, InvoiceParametersForDirectInvoiceEUDTO invoiceParametersForDirectInvoiceEUDTO) {
		// GENERATED: needs its rule
	}
}
