package obvatia.bl.billing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * The file of an invoice export to an outside system whose import layout the project defines
 * nowhere (Stralfors, Docuware index, Rotaform, EDI, EDIFAKT, SMG): a header line and one
 * ';'-separated line per invoice, written into the folder of the plant's EXPDIR... setting.
 */
public final class InvoiceExportFile {

	static final String HEADER = "INVOICENUMBER;INVOICEDATE;CUSTOMERNUMBER;CUSTOMERNAME;AMOUNTEXCLVAT;AMOUNT";

	private InvoiceExportFile() {
	}

	/** The folder named by the plant's setting, created when missing; fails when the setting is not set. */
	public static File folder(Plant plant, String setting) throws ServerArchipelException {
		String dir = AppServer.getInstance().getStringSettingValue(plant, setting);
		if (dir == null || dir.trim().isEmpty()) {
			throw new ServerArchipelException("System setting " + setting + " (export folder) is not set", "");
		}
		File folder = new File(dir.trim());
		folder.mkdirs();
		return folder;
	}

	/** The line of one invoice: number, date, customer number and name, amount excluding VAT, amount to pay. */
	static String line(InvoiceHeader ih) {
		Customer c = ih.getCustomer();
		return ih.getInvoiceNumber() + ";"
				+ (ih.getInvoiceDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(ih.getInvoiceDate())) + ";"
				+ (c == null ? "" : String.valueOf(c.getNumber())) + ";"
				+ text(c == null ? null : c.getName()) + ";"
				+ amount(ih.getTotalAmountExclVAT()) + ";" + amount(ih.getPayThisAmount());
	}

	static String amount(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/** A text field without the separator and line breaks. */
	public static String text(String value) {
		return value == null ? "" : value.replace(';', ',').replace('\r', ' ').replace('\n', ' ');
	}

	/** Writes header and lines into a new file prefix_plantcode_yyyyMMddHHmmss.txt of the folder. */
	public static File write(File folder, String prefix, Plant plant, String header, List<String> lines) throws ServerArchipelException {
		File file = new File(folder, prefix + "_" + plant.getCode() + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".txt");
		try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			w.write(header);
			w.newLine();
			for (String line : lines) {
				w.write(line);
				w.newLine();
			}
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write the export file " + file.getPath() + ": " + e.getMessage(), "");
		}
		ExceptionHandlerServer.addToLog(prefix + " export: " + lines.size() + " lines written to " + file.getPath());
		return file;
	}

	/** Writes one line per invoice into the folder of the setting, then marks each invoice exported under exportName. */
	static File export(Plant plant, String setting, String exportName, List<InvoiceHeader> invoices, IPDInvoiceHeader pdInvoiceHeader)
			throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		for (InvoiceHeader ih : invoices) {
			lines.add(line(ih));
		}
		File file = write(folder(plant, setting), exportName, plant, HEADER, lines);
		for (InvoiceHeader ih : invoices) {
			pdInvoiceHeader.markInvoiceExported(ih.getID(), exportName);
		}
		return file;
	}

	/** Shows the message on the listener, when there is one, and logs it. */
	static void message(ProxyCallbackProgressListener pl, String message) {
		if (pl != null) {
			pl.setMessage(message);
		}
		ExceptionHandlerServer.addToLog(message);
	}
}
