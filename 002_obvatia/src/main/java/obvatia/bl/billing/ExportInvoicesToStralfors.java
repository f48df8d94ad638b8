package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Process 55: exports the plant's finalized invoices that were not sent to Stralfors yet (the
 * service that prints and mails them) into the folder of the plant's setting EXPDIRSTRALFORS, and
 * marks them exported under STRALFORS.
 */
// Stralfors' import layout is defined nowhere in the project: the plainest form of InvoiceExportFile.
@Service
@Scope("prototype")
public class ExportInvoicesToStralfors implements MethodObject {

	static final String EXPORT_NAME = "STRALFORS";

	private IPDInvoiceHeader pdInvoiceHeader;

	public ExportInvoicesToStralfors() {
	}

	public void exportInvoices(Plant plant) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesNotExported(EXPORT_NAME, plant.getID(), -1, null, null);
		if (invoices == null || invoices.isEmpty()) {
			ExceptionHandlerServer.addToLog("Export to Stralfors: no invoices to export");
			return;
		}
		InvoiceExportFile.export(plant, "EXPDIRSTRALFORS", EXPORT_NAME, invoices, pdInvoiceHeader);
	}
}
