package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.customer.Cluster;
import obvatia.callback.CallbackObject;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Export To Proteus of the billing domain, as its callers use it.
 */
public class ExportToProteus implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportToProteus() {
	}

	public void exportInvoices(CallbackObject callbackObject, Cluster cluster, long id, long id2, int number, int number2, Date date, boolean flag) {
		// GENERATED: needs its rule
	}

	public void exportProductsAndWeighingCat(ProxyCallbackProgressListener proxyCallbackProgressListener, boolean flag, boolean flag2, String text, String text2, String text3, String text4, int number, boolean flag3) {
		// GENERATED: needs its rule
	}
}
