package obvatia.bl.invgen.line.wash;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;

/**
 * Invoice Entities Wash of the wash domain, as its callers use it.
 */
public class InvoiceEntitiesWash implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceEntitiesWash() {
	}

	public ArrayList getRentDiscountPriceList(InvoiceHeader invoiceHeader) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList getRentPriceList(InvoiceHeader invoiceHeader) {
		return null; // GENERATED: needs its rule
	}
}
