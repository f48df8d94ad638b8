package obvatia.bl.billing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports invoices for printing at Rotaform into the folder of the plant's setting EXPDIRROTAFORM:
 * per invoice a header line H and its lines L (those whose printing the plant does not suppress),
 * and marks them exported under ROTAFORM.
 */
// Rotaform's import layout is defined nowhere in the project: H is the line of InvoiceExportFile,
// L is "L;LINENUMBER;CODE;DESCRIPTION;BILLEDQTY;PRICE;AMOUNT".
@Service
@Scope("prototype")
public class ExportInvoicesToRotaform implements MethodObject {

	static final String EXPORT_NAME = "ROTAFORM";

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDLanguage pdLanguage;

	public ExportInvoicesToRotaform() {
	}

	/** Exports the finalized invoices of the current plant dated from minDate to maxDate that were not exported yet. */
	public void exportInvoices(CallbackObject pl, Date minDate, Date maxDate) throws ServerArchipelException, IOException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
			export(pdInvoiceHeader.getInvoicesNotExported(EXPORT_NAME, plant.getID(), -1, minDate, maxDate), proxyPL, true, false);
		} finally {
			proxyPL.endProcess(AppServer.getCurrentSession());
		}
	}

	/**
	 * Exports the invoices of the given IDs (the invoices of a print job that are printed
	 * externally), with a log file when createLog and their Docuware PDF files when createPdfFilesForDocuware.
	 */
	public void exportInvoices(ArrayList invoiceIDs, boolean createLog, boolean createPdfFilesForDocuware) throws ServerArchipelException, IOException {
		ArrayList<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();
		for (Object id : invoiceIDs) {
			InvoiceHeader ih = new InvoiceHeader(((Number) id).longValue());
			pdInvoiceHeader.loadInfo(ih);
			invoices.add(ih);
		}
		export(invoices, null, createLog, createPdfFilesForDocuware);
	}

	private void export(List<InvoiceHeader> invoices, ProxyCallbackProgressListener pl, boolean createLog, boolean createPdfFilesForDocuware)
			throws ServerArchipelException, IOException {
		if (invoices == null || invoices.isEmpty()) {
			InvoiceExportFile.message(pl, "Export to Rotaform: no invoices to export");
			return;
		}
		Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		if (pl != null) {
			pl.setNoOfUnitsBar(invoices.size());
		}
		List<String> lines = new ArrayList<String>();
		List<String> log = new ArrayList<String>();
		for (InvoiceHeader ih : invoices) {
			lines.add("H;" + InvoiceExportFile.line(ih));
			// the head of a consolidated invoice is its own parent: its lines are those of its children
			ArrayList invLines = ih.getParentInvoiceHeaderID() == ih.getID()
					? pdInvoiceLine.getLinesRotaformExport_ConsInvoice(ih.getID(), pdLanguage.getLanguageForCustomer(ih.getCustomer().getID()))
					: pdInvoiceLine.getLinesRotaformExport_NormalInvoice(ih.getID(), pdLanguage.getLanguageForCustomer(ih.getCustomer().getID()));
			for (Object o : invLines) {
				InvoiceLine il = (InvoiceLine) o;
				// the service value of these lines is the plant's suppress-printing flag of the line type
				if (il.getService() != 1) {
					lines.add("L;" + il.getLineNumber() + ";" + InvoiceExportFile.text(il.getCode()) + ";" + InvoiceExportFile.text(il.getDescription()) + ";"
							+ InvoiceExportFile.amount(il.getBilledQty()) + ";" + InvoiceExportFile.amount(il.getPrice()) + ";" + InvoiceExportFile.amount(il.getAmount()));
				}
			}
			log.add("Invoice " + ih.getInvoiceNumber() + " exported");
			if (pl != null) {
				pl.incrementBar();
			}
		}
		File file = InvoiceExportFile.write(InvoiceExportFile.folder(plant, "EXPDIRROTAFORM"), EXPORT_NAME, plant, "H;" + InvoiceExportFile.HEADER, lines);
		for (InvoiceHeader ih : invoices) {
			pdInvoiceHeader.markInvoiceExported(ih.getID(), EXPORT_NAME);
		}
		InvoiceExportFile.message(pl, "Export to Rotaform: " + invoices.size() + " invoices written to " + file.getPath());
		if (createLog) {
			File logFile = new File(ABSFolders.getInstance().getLogFolder(), "ExportInvoicesToRotaform_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date()) + ".log");
			logFile.getParentFile().mkdirs();
			try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(logFile), StandardCharsets.UTF_8)) {
				w.write("Export file " + file.getPath() + "\r\n");
				for (String s : log) {
					w.write(s + "\r\n");
				}
			}
		}
		if (createPdfFilesForDocuware) {
			ExportToDocuware docuware = Main.getBean(ExportToDocuware.class);
			docuware.initialize(plant, false);
			docuware.createIndexAndPDFFiles(invoices);
		}
	}
}
