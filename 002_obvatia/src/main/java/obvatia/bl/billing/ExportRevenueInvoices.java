package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Posts the revenue of the finalized invoices to the ledger: exports the normal and the
 * consolidated invoices handed over into the folder of the plant's setting EXPDIRREVENUE and marks
 * them exported under REVENUE.
 */
// The ledger's import layout is defined nowhere in the project: the plainest form of InvoiceExportFile.
@Service
@Scope("prototype")
public class ExportRevenueInvoices implements MethodObject {

	static final String EXPORT_NAME = "REVENUE";

	private IPDInvoiceHeader pdInvoiceHeader;

	public ExportRevenueInvoices() {
	}

	/**
	 * @param progressListener the listener of the run, or null in a scheduled job
	 * @param normalInvoices the finalized invoices (InvoiceHeader), may be null
	 * @param consolidatedInvoices the finalized consolidated invoices (InvoiceHeader), may be null
	 */
	public void exportInvoices(ProxyCallbackProgressListener progressListener, ArrayList normalInvoices, ArrayList consolidatedInvoices)
			throws ServerArchipelException {
		List<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();
		if (normalInvoices != null)
			invoices.addAll(normalInvoices);
		if (consolidatedInvoices != null)
			invoices.addAll(consolidatedInvoices);
		if (invoices.isEmpty()) {
			InvoiceExportFile.message(progressListener, "Export of revenue: no invoices to export");
			return;
		}
		Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		java.io.File file = InvoiceExportFile.export(plant, "EXPDIRREVENUE", EXPORT_NAME, invoices, pdInvoiceHeader);
		InvoiceExportFile.message(progressListener, "Export of revenue: " + invoices.size() + " invoices written to " + file.getPath());
	}
}
