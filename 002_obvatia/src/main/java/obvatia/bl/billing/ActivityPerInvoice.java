/*
 * Serializable pairing of a product activity with an invoice header, plus a flag for restoring the
 * cut-off date. All three start null or false until their setters are called.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.product.Activity;

public class ActivityPerInvoice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	private InvoiceHeader invoiceHeader;
	private boolean restoreCutOffDate;

	public ActivityPerInvoice() {
	}

	public Activity getActivity() {
		return activity;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public void setRestoreCutOffDate(boolean restoreCutOffDate) {
		this.restoreCutOffDate = restoreCutOffDate;
	}
}
