package obvatia.bl.invgen.line.wash;

import java.io.Serializable;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;

/**
 * Invoice Line Wash Utility Bean of the wash domain, as its callers use it.
 */
public class InvoiceLineWashUtilityBean implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceLineWashUtilityBean() {
	}

	public void collapseInvoiceLinesFromModelsToProducts(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
