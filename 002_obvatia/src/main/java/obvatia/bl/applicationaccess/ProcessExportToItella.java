/*
 * initialize must supply the PlantProcess before run. run reads the export path, the settlement
 * flag and the plant language once, then walks the invoices the invoice data layer reports as not
 * yet exported under ITELLA. Each invoice goes through transfer, which classifies it and calls the
 * matching export method. A non-null file result marks the invoice exported. A null result or an
 * exception only logs an error, so the invoice is not marked. A summary count of transferred and
 * not transferred invoices ends the log.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SendReportsFromServer;

/**
 * Transfers the invoice files of the plant to Itella, the operator that prints and posts them:
 * the plant's finalized periodical and direct invoices not transferred yet are exported as PDF,
 * named by the invoice number, into the folder "Itella" of the PDF export path, from where they go
 * to Itella; each invoice transferred is marked exported under ITELLA so that it is not sent twice.
 */
@Service
@Scope("prototype")
public class ProcessExportToItella {

	public static final String LOG_NAME = "ExportToItella";
	public static final String FOLDER = "Itella";
	/**
	 * The same key both selects the invoices and marks them, so both calls must keep using it.
	 */
	static final String EXPORT_NAME = "ITELLA";

	private IPDInvoiceHeader pdInvoiceHeader;

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
		proxyPL.startProcess();
		try {
			String pdfExportPath = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "PDFEXPORTPATH");
			// A missing path stops the run before any invoice is read or marked, and the finally
			// block still calls endProcess.
			if (pdfExportPath == null || pdfExportPath.trim().length() == 0) {
				throw new ServerArchipelException("Setting PDFEXPORTPATH is not set for plant " + plantProcess.getPlant().getCode());
			}
			boolean settlementActive = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(), "SETTLEMENTACTIVE");
			String languageCode = plantProcess.getPlant().getLanguage() != null ? plantProcess.getPlant().getLanguage().getCode() : null;
			SendReportsFromServer exporter = new SendReportsFromServer();
			// Files go into the Itella subfolder: on a Unix-like system an export path of /exports
			// gives /exports/Itella.
			exporter.initialize(pdfExportPath + File.separator + FOLDER, 1);
			int total = 0;
			int sent = 0;
			ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesNotExported(EXPORT_NAME, plantProcess.getPlant().getID(), -1, null, null);
			for (InvoiceHeader ih : invoices) {
				total++;
				// Each invoice has its own try, so a failing export is logged and the loop goes on
				// with the next invoice.
				try {
					if (transfer(exporter, ih, settlementActive, languageCode) != null) {
						// Marked only after a file came back, so a failed invoice stays unmarked.
						pdInvoiceHeader.markInvoiceExported(ih.getID(), EXPORT_NAME);
						sent++;
						proxyPL.setMessage(ih.getInvoiceNumber() + " transferred");
					} else {
						proxyPL.setErrorMessage(ih.getInvoiceNumber() + " could not be exported");
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
					proxyPL.setErrorMessage(ih.getInvoiceNumber() + ": " + e.getMessage());
				}
			}
			// total minus sent counts both null results and exceptions; for example, 10 invoices
			// with 8 files gives "not transferred: 2".
			proxyPL.setMessage("Transferred: " + sent + ", not transferred: " + (total - sent));
		} finally {
			proxyPL.endProcess();
		}
	}

	private String transfer(SendReportsFromServer exporter, InvoiceHeader ih, boolean settlementActive, String languageCode)
			throws Exception {
		// -1 stands for an invoice without a frequency and is passed to getInvoiceType as is.
		int frequency = ih.getInvoiceFrequency() != null ? ih.getInvoiceFrequency().getInvoiceFrequencyNumber() : -1;
		int type = SendReportsFromServer.getInvoiceType(ih.getID(), ih.getParentInvoiceHeaderID(), frequency, settlementActive);
		long reportRunID = exporter.createReportParamForPeriodicalInvoice(
				type == SendReportsFromServer.TYPE_DIRECT_US ? ih.getInvoiceNumber() : ih.getID(), 0);
		switch (type) {
			case SendReportsFromServer.TYPE_CONSOLIDATED:
				return exporter.exportConsolidatedInvoice(plantProcess.getPlant(), ih, reportRunID, languageCode);
			case SendReportsFromServer.TYPE_DIRECT_EU:
				return exporter.exportDirectInvoiceEU(plantProcess.getPlant(), ih, reportRunID, languageCode, true);
			case SendReportsFromServer.TYPE_DIRECT_US:
				return exporter.exportDirectInvoiceUS(plantProcess.getPlant(), ih, reportRunID, languageCode, true);
			// Any type other than the three named ones is exported as a periodical invoice.
			default:
				return exporter.exportPeriodicalInvoice(plantProcess.getPlant(), ih, reportRunID, languageCode, true);
		}
	}
}
