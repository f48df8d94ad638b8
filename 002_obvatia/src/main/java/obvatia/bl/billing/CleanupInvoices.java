package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Cleanup Invoices of the billing domain, as its callers use it.
 */
public class CleanupInvoices implements Serializable {

	private static final long serialVersionUID = 1L;


	public CleanupInvoices() {
	}

	public void cleanupInvoices(ProxyCallbackProgressListener proxyCallbackProgressListener, int number, long id, long id2, long id3, long id4, long id5, long id6, Date date, Date date2, boolean flag, boolean flag2, boolean flag3, int number2, boolean flag4, boolean flag5, boolean flag6, long id7, long id8, boolean flag7) {
		// GENERATED: needs its rule
	}
}
