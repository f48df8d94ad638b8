package obvatia.bl.applicationaccess;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.EmailInvoicesProcess;

/**
 * Scheduled export of the plant's invoices to PDF for the invoice PDF archive: the periodical and
 * the direct invoices not yet exported are exported into the PDF export path, each into the folder
 * of its debtor, by the invoice e-mail process's own export.
 */
@Service
@Scope("prototype")
public class ProcessExportInvoicesToPDF {

	/** The e-mail setting's document type of invoices. */
	private static final int DOCUMENTTYPE_INVOICE = 1;

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws Exception {
		EmailInvoicesProcess process = Main.getBean(EmailInvoicesProcess.class);
		process.exportInvoicesToPDF(plantProcess.getPlant().getID(), DOCUMENTTYPE_INVOICE, false);
		process.exportInvoicesToPDF(plantProcess.getPlant().getID(), DOCUMENTTYPE_INVOICE, true);
	}
}
