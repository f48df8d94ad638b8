package obvatia.bl.invgen.cust;

import java.io.Serializable;

/**
 * Customer Invoice Generator Route Control EU of the cust domain, as its callers use it.
 */
public class CustomerInvoiceGeneratorRouteControlEU implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerInvoiceGeneratorRouteControlEU() {
	}
}
