package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;

/**
 * Invoice Direct Generator of the billing domain, as its callers use it.
 */
public class InvoiceDirectGenerator implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceDirectGenerator() {
	}

	public void createInvoiceHeaderAndLines(InvoiceHeader invoiceHeader, Object value, Object value2) {
		// GENERATED: needs its rule
	}

	public ArrayList<InvoiceHeader> generateRCInvoices(CallbackObject callbackObject, int number, ArrayList<RouteControl> arrayList, boolean flag, boolean flag2, boolean flag3, boolean flag4, String text) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList generateSalesNotesDirectUSInvoices(CallbackObject callbackObject, ArrayList arrayList, Date date, String text) {
		return null; // GENERATED: needs its rule
	}
}
