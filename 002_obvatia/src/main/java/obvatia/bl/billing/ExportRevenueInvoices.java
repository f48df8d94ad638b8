package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Export Revenue Invoices of the billing domain, as its callers use it.
 */
public class ExportRevenueInvoices implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportRevenueInvoices() {
	}

	public void exportInvoices(Object value, ArrayList arrayList, ArrayList arrayList2) {
		// GENERATED: needs its rule
	}
}
