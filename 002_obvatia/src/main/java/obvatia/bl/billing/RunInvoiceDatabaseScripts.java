package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Run Invoice Database Scripts of the billing domain, as its callers use it.
 */
public class RunInvoiceDatabaseScripts implements Serializable {

	private static final long serialVersionUID = 1L;


	public RunInvoiceDatabaseScripts() {
	}

	public boolean runInvoiceScript(ProxyCallbackProgressListener proxyCallbackProgressListener, InvoiceHeader invoiceHeader, String text, String text2, String text3, String text4) {
		return false; // GENERATED: needs its rule
	}
}
