package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;

/**
 * Print Invoice To Text File Paris of the billing domain, as its callers use it.
 */
public class PrintInvoiceToTextFileParis implements Serializable {

	private static final long serialVersionUID = 1L;


	public PrintInvoiceToTextFileParis() {
	}

	public void printInvoices(CallbackObject callbackObject, ArrayList arrayList, boolean flag, boolean flag2, String text) {
		// GENERATED: needs its rule
	}
}
