package obvatia.bl.invgen.cust;

import java.io.Serializable;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;

/**
 * Soil Ticket Genetaror of the cust domain, as its callers use it.
 */
public class SoilTicketGenetaror implements Serializable {

	private static final long serialVersionUID = 1L;


	public SoilTicketGenetaror() {
	}

	public void doGenerate(InvoiceGeneratorDirectUS invoiceGeneratorDirectUS, RouteControl routeControl, boolean flag, InvoiceParametersForDirectDTO invoiceParametersForDirectDTO) {
		// GENERATED: needs its rule
	}
}
