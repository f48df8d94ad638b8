package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.callback.CallbackObject;

/**
 * Generate Sample Invoices of the billing domain, as its callers use it.
 */
public class GenerateSampleInvoices implements Serializable {

	private static final long serialVersionUID = 1L;


	public GenerateSampleInvoices() {
	}

	public boolean generateSampleInvoices(CallbackObject callbackObject, long id, long id2, long id3, long id4, long id5) {
		return false; // GENERATED: needs its rule
	}
}
