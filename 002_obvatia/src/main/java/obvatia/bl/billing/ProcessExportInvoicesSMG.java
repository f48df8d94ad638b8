package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Process Export Invoices SMG of the billing domain, as its callers use it.
 */
public class ProcessExportInvoicesSMG implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessExportInvoicesSMG() {
	}

	public void exportInvoices() {
		// GENERATED: needs its rule
	}

	public void initialize(PlantProcess plantProcess) {
		// GENERATED: needs its rule
	}
}
