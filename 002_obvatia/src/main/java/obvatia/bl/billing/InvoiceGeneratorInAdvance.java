package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Invoice Generator In Advance of the billing domain, as its callers use it.
 */
public class InvoiceGeneratorInAdvance implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorInAdvance() {
	}
}
