package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;

/**
 * Print Invoice To Text File of the billing domain, as its callers use it.
 */
public class PrintInvoiceToTextFile implements Serializable {

	private static final long serialVersionUID = 1L;


	public PrintInvoiceToTextFile() {
	}

	public void printInvoices(CallbackObject callbackObject, ArrayList arrayList, boolean flag, boolean flag2, String text) {
		// GENERATED: needs its rule
	}

	/**
	 * Orders invoices by the stop number of their route stop (invoices without a route stop
	 * first), then by invoice number; without sorting on stop, by invoice number only.
	 */
	public static class MyInvoiceComparatorOnStop implements java.util.Comparator<Object> {
		private final boolean sortOnStop;

		public MyInvoiceComparatorOnStop(boolean sortOnStop) {
			this.sortOnStop = sortOnStop;
		}

		@Override
		public int compare(Object o1, Object o2) {
			InvoiceHeader i1 = (InvoiceHeader) o1;
			InvoiceHeader i2 = (InvoiceHeader) o2;
			if (sortOnStop) {
				int s1 = i1.getRouteStop() != null ? i1.getRouteStop().getStopNumber() : -1;
				int s2 = i2.getRouteStop() != null ? i2.getRouteStop().getStopNumber() : -1;
				if (s1 != s2) {
					return Integer.compare(s1, s2);
				}
			}
			return Long.compare(i1.getInvoiceNumber(), i2.getInvoiceNumber());
		}
	}
}
