package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The default printer of invoices into a text file of the print jobs folder.
 */
// The invoices are printed in the text-file invoice layout of PrintInvoiceToTextFileUnitex.
@Service
@Scope("prototype")
public class PrintInvoiceToTextFile implements MethodObject {

	public PrintInvoiceToTextFile() {
	}

	public void printInvoices(CallbackObject callbackObject, ArrayList invoiceIDNrList, boolean sortingType, boolean passIDs, String dialogCode)
			throws ServerArchipelException {
		Main.getBean(PrintInvoiceToTextFileUnitex.class).printInvoices(callbackObject, invoiceIDNrList, sortingType, passIDs, dialogCode);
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
