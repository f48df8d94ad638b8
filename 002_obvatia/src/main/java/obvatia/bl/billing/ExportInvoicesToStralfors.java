package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.plant.Plant;

/**
 * Export Invoices To Stralfors of the billing domain, as its callers use it.
 */
public class ExportInvoicesToStralfors implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportInvoicesToStralfors() {
	}

	public void exportInvoices(Plant plant) {
		// GENERATED: needs its rule
	}
}
