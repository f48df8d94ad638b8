package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prints the selected invoices into a text file of the print jobs folder for the company's printer.
 */
// The company's own page layout is defined nowhere in the project: the text-file invoice layout that
// stands (PrintInvoiceToTextFileUnitex) prints the invoices.
@Service
@Scope("prototype")
public class PrintAmeriPrideInvoiceToTextFile implements MethodObject {

	public PrintAmeriPrideInvoiceToTextFile() {
	}

	public void printInvoices(CallbackObject callbackObject, ArrayList invoiceIDNrList, boolean sortingType, boolean passIDs, String dialogCode)
			throws ServerArchipelException {
		Main.getBean(PrintInvoiceToTextFileUnitex.class).printInvoices(callbackObject, invoiceIDNrList, sortingType, passIDs, dialogCode);
	}
}
