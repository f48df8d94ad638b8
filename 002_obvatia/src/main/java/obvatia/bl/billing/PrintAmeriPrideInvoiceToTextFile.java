package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;

/**
 * Print Ameri Pride Invoice To Text File of the billing domain, as its callers use it.
 */
public class PrintAmeriPrideInvoiceToTextFile implements Serializable {

	private static final long serialVersionUID = 1L;


	public PrintAmeriPrideInvoiceToTextFile() {
	}

	public void printInvoices(CallbackObject callbackObject, ArrayList arrayList, boolean flag, boolean flag2, String text) {
		// GENERATED: needs its rule
	}
}
