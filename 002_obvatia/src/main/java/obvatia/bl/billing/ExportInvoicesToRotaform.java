package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Export Invoices To Rotaform of the billing domain, as its callers use it.
 */
public class ExportInvoicesToRotaform implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportInvoicesToRotaform() {
	}

	public void exportInvoices(ArrayList arrayList, boolean flag, boolean flag2) {
		// GENERATED: needs its rule
	}
}
