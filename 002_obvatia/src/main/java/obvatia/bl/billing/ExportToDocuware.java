package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Archives invoices in the document management system Docuware: the PDF file of each invoice
 * (named after its document number) and an index file with one line per PDF go into the folder of
 * the plant's setting EXPDIRDOCUWARE, and the invoices are marked exported under DOCUWARE.
 * Process 52 archives the plant's finalized invoices not archived yet.
 */
// Docuware's index layout is defined nowhere in the project: the plainest form of InvoiceExportFile plus the PDF file name.
@Service
@Scope("prototype")
public class ExportToDocuware implements MethodObject {

	static final String EXPORT_NAME = "DOCUWARE";

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDLanguage pdLanguage;

	private Plant plant;
	private boolean scheduledProcess;

	public ExportToDocuware() {
	}

	/**
	 * @param scheduledProcess true when a scheduled process runs the export: the failure of one
	 *            invoice is then logged and the others go on; otherwise it ends the export
	 */
	public void initialize(Plant plant, boolean scheduledProcess) {
		this.plant = plant;
		this.scheduledProcess = scheduledProcess;
	}

	/** Process 52: archives the plant's finalized invoices not archived yet. */
	public void createIndexAndPDFFilesForProcess() throws ServerArchipelException {
		createIndexAndPDFFiles(pdInvoiceHeader.getInvoicesNotExported(EXPORT_NAME, plant.getID(), -1, null, null));
	}

	/** Writes the PDF file of each invoice and the index file, and marks the archived invoices exported. */
	void createIndexAndPDFFiles(List<InvoiceHeader> invoices) throws ServerArchipelException {
		if (invoices == null || invoices.isEmpty()) {
			ExceptionHandlerServer.addToLog("Export to Docuware: no invoices to export");
			return;
		}
		java.io.File folder = InvoiceExportFile.folder(plant, "EXPDIRDOCUWARE");
		SendReportsFromServer reports = Main.getBean(SendReportsFromServer.class);
		reports.initialize(folder.getPath(), 0);
		List<String> lines = new ArrayList<String>();
		List<InvoiceHeader> archived = new ArrayList<InvoiceHeader>();
		for (InvoiceHeader ih : invoices) {
			try {
				Language language = pdLanguage.getLanguageForCustomer(ih.getCustomer().getID());
				long reportRunID = reports.createReportParamForPeriodicalInvoice(ih.getID(), 0);
				// the head of a consolidated invoice is its own parent
				String pdf = ih.getParentInvoiceHeaderID() == ih.getID()
						? reports.exportConsolidatedInvoice(plant, ih, reportRunID, language.getCode())
						: reports.exportPeriodicalInvoice(plant, ih, reportRunID, language.getCode(), true);
				if (pdf != null) {
					lines.add(InvoiceExportFile.line(ih) + ";" + InvoiceExportFile.text(new java.io.File(pdf).getName()));
					archived.add(ih);
				}
			} catch (Exception e) {
				if (!scheduledProcess) {
					throw new ServerArchipelException("Docuware: cannot create the PDF file of invoice " + ih.getInvoiceNumber() + ": " + e.getMessage(), "");
				}
				ExceptionHandlerServer.handleWithLogOnly(e, "Docuware: cannot create the PDF file of invoice " + ih.getInvoiceNumber());
			}
		}
		if (archived.isEmpty()) {
			return;
		}
		InvoiceExportFile.write(folder, EXPORT_NAME, plant, InvoiceExportFile.HEADER + ";PDFFILE", lines);
		for (InvoiceHeader ih : archived) {
			pdInvoiceHeader.markInvoiceExported(ih.getID(), EXPORT_NAME);
		}
	}
}
