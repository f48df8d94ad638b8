package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Export Invoices To Und of the billing domain, as its callers use it.
 */
public class ExportInvoicesToUnd implements Serializable {

	public static final String lastErrorMsg = "lastErrorMsg";

	private static final long serialVersionUID = 1L;


	public ExportInvoicesToUnd() {
	}

	public static int isFoapalCodeValid(String text, int number, ArrayList arrayList, String text2, boolean flag) {
		return 0; // GENERATED: needs its rule
	}

	public static ArrayList getFoapalOperationCodesAndParts(String text) {
		return null; // GENERATED: needs its rule
	}

	public void exportInvoices(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList arrayList, Date date) {
		// GENERATED: needs its rule
	}
}
