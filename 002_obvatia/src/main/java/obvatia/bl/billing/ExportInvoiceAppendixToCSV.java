package obvatia.bl.billing;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports the invoice appendixes of a CSV export session (the plant's EXPORTTOCSV module): each
 * invoice printed in the session hands its lines over (prepareExport), and the export writes them
 * into one file of the folder of the plant's setting EXPDIRCSV, with a total line of the amounts.
 */
// The appendix CSV layout is defined nowhere in the project: the plainest ';'-separated form of
// the invoice lines, kept per session on the server until the session is exported.
@Service
@Scope("prototype")
public class ExportInvoiceAppendixToCSV implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String HEADER = "APPENDIXTYPE;INVOICENUMBER;INVOICEDATE;CUSTOMERNUMBER;LINETYPE;CODE;DESCRIPTION;QUANTITY;PRICE;AMOUNT";

	/** the lines handed over per export session, until the session is exported */
	private static final Map<Long, List<String>> linesPerSession = new ConcurrentHashMap<Long, List<String>>();

	private transient IPDInvoiceLine pdInvoiceLine;

	/** the total amount of the lines written by the export */
	private double totalAmount;

	public ExportInvoiceAppendixToCSV() {
	}

	/** Writes the session's lines into a new file and ends the session; a session without lines writes nothing. */
	public void exportToCSV(long csvExportSessionNo) throws ServerArchipelException {
		List<String> lines = linesPerSession.remove(Long.valueOf(csvExportSessionNo));
		if (lines == null || lines.isEmpty()) {
			return;
		}
		List<String> out = new ArrayList<String>(lines);
		for (String line : lines) {
			String[] fields = line.split(";", -1);
			totalAmount += Double.parseDouble(fields[fields.length - 1]);
		}
		out.add("TOTAL;;;;;;;;;" + InvoiceExportFile.amount(totalAmount));
		Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		File folder = InvoiceExportFile.folder(plant, "EXPDIRCSV");
		InvoiceExportFile.write(folder, "APPENDIX_" + csvExportSessionNo, plant, HEADER, out);
	}

	/** Adds the lines of the invoice (loaded when the header holds none) to the session, quantities with the decimals. */
	public void prepareExport(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals, int appendixCsvType) throws ServerArchipelException {
		ArrayList<?> invoiceLines = invoiceHeader.getInvoiceLines();
		if (invoiceLines == null || invoiceLines.isEmpty()) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("invoiceHeader", 1, Long.valueOf(invoiceHeader.getID()), 9);
			invoiceLines = pdInvoiceLine.getCollection(sc, false);
		}
		if (invoiceLines == null) {
			return;
		}
		List<String> lines = linesPerSession.computeIfAbsent(Long.valueOf(csvExportSessionNo), k -> new ArrayList<String>());
		String invoice = appendixCsvType + ";" + invoiceHeader.getInvoiceNumber() + ";"
				+ (invoiceHeader.getInvoiceDate() == null ? "" : ABSUtil.getDefaultDateFormat().format(invoiceHeader.getInvoiceDate())) + ";"
				+ (invoiceHeader.getCustomer() == null ? "" : String.valueOf(invoiceHeader.getCustomer().getNumber())) + ";";
		synchronized (lines) {
			for (Object o : invoiceLines) {
				InvoiceLine il = (InvoiceLine) o;
				lines.add(invoice + (il.getInvoiceLineType() == null ? "" : String.valueOf(il.getInvoiceLineType().getType())) + ";"
						+ InvoiceExportFile.text(il.getCode()) + ";" + InvoiceExportFile.text(il.getDescription()) + ";"
						+ ABSUtil.round(il.getBilledQty(), decimals) + ";" + il.getPrice() + ";" + InvoiceExportFile.amount(il.getAmount()));
			}
		}
	}

	/** Starts the total of the export again. */
	public void resetValuesForExportToCostsPerWearerCSV() {
		totalAmount = 0;
	}
}
