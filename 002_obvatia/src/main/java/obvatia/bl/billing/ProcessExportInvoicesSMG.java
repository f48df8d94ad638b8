package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Process 113: exports the finalized invoices of the process's plant that were not exported yet
 * for the company SMG into the folder of the plant's setting EXPDIRSMG, and marks them exported
 * under SMG.
 */
// SMG's import layout is defined nowhere in the project: the plainest form of InvoiceExportFile.
@Service
@Scope("prototype")
public class ProcessExportInvoicesSMG implements MethodObject {

	static final String EXPORT_NAME = "SMG";

	private IPDInvoiceHeader pdInvoiceHeader;

	private Plant plant;

	public ProcessExportInvoicesSMG() {
	}

	public void initialize(PlantProcess plantProcess) {
		this.plant = plantProcess.getPlant();
	}

	public void exportInvoices() throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesNotExported(EXPORT_NAME, plant.getID(), -1, null, null);
		if (invoices == null || invoices.isEmpty()) {
			ExceptionHandlerServer.addToLog("Export of invoices SMG: no invoices to export");
			return;
		}
		InvoiceExportFile.export(plant, "EXPDIRSMG", EXPORT_NAME, invoices, pdInvoiceHeader);
	}
}
