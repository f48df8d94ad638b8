package obvatia.bl.billing;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Runs the invoice script (the plant's INVOICESCRIPT module) for one invoice: writes the invoice's
 * file into the folder given, else into the debtor's folder of the PDFEXPORTPATH setting, named
 * ..._invoicenumber so that e-mailing the invoice attaches it.
 */
// The script's output layout is defined nowhere in the project: the plainest ';'-separated form of
// the invoice, its reference and comment and its lines.
@Service
@Scope("prototype")
public class RunInvoiceDatabaseScripts implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String HEADER = "INVOICENUMBER;LANGUAGE;REFERENCE;COMMENT;LINETYPE;CODE;DESCRIPTION;QUANTITY;PRICE;AMOUNT";

	private transient IPDInvoiceLine pdInvoiceLine;

	public RunInvoiceDatabaseScripts() {
	}

	/** True when the file was written; a failure is logged and gives false. */
	public boolean runInvoiceScript(ProxyCallbackProgressListener proxyPL, InvoiceHeader invoiceHeader, String languageCode, String reference,
			String comment, String filePath) throws ServerArchipelException {
		try {
			Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
			File folder;
			if (filePath != null && !filePath.trim().isEmpty()) {
				folder = new File(filePath.trim());
				folder.mkdirs();
			} else {
				folder = new File(InvoiceExportFile.folder(plant, "PDFEXPORTPATH"),
						String.valueOf(invoiceHeader.getDebtor() != null ? invoiceHeader.getDebtor().getNumber() : invoiceHeader.getCustomer().getNumber()));
				folder.mkdirs();
			}
			ArrayList<?> invoiceLines = invoiceHeader.getInvoiceLines();
			if (invoiceLines == null || invoiceLines.isEmpty()) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("invoiceHeader", 1, Long.valueOf(invoiceHeader.getID()), 9);
				invoiceLines = pdInvoiceLine.getCollection(sc, false);
			}
			String invoice = invoiceHeader.getInvoiceNumber() + ";" + InvoiceExportFile.text(languageCode) + ";" + InvoiceExportFile.text(reference) + ";"
					+ InvoiceExportFile.text(comment) + ";";
			List<String> lines = new ArrayList<String>();
			if (invoiceLines != null) {
				for (Object o : invoiceLines) {
					InvoiceLine il = (InvoiceLine) o;
					lines.add(invoice + (il.getInvoiceLineType() == null ? "" : String.valueOf(il.getInvoiceLineType().getType())) + ";"
							+ InvoiceExportFile.text(il.getCode()) + ";" + InvoiceExportFile.text(il.getDescription()) + ";" + il.getBilledQty() + ";"
							+ il.getPrice() + ";" + InvoiceExportFile.amount(il.getAmount()));
				}
			}
			File file = InvoiceExportFile.write(folder, "script_" + invoiceHeader.getInvoiceNumber(), plant, HEADER, lines);
			InvoiceExportFile.message(proxyPL, "Invoice script: " + file.getPath());
			return true;
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Invoice script of invoice " + invoiceHeader.getInvoiceNumber() + " failed");
			return false;
		}
	}
}
