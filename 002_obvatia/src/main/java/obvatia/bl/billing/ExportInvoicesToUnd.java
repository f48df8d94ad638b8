package obvatia.bl.billing;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports invoices to the company's accounting system (process of the UND company) into the folder
 * of the plant's setting EXPDIRUND and marks them exported under UND.
 */
// The accounting system's import layout is defined nowhere in the project: the plainest form of
// InvoiceExportFile.
@Service
@Scope("prototype")
public class ExportInvoicesToUnd implements Serializable, MethodObject {

	public static final String lastErrorMsg = "lastErrorMsg";

	private static final long serialVersionUID = 1L;

	static final String EXPORT_NAME = "UND";

	private transient IPDInvoiceHeader pdInvoiceHeader;

	public ExportInvoicesToUnd() {
	}

	public static int isFoapalCodeValid(String text, int number, ArrayList arrayList, String text2, boolean flag) {
		return 0; // GENERATED: needs its rule
	}

	public static ArrayList getFoapalOperationCodesAndParts(String text) {
		return null; // GENERATED: needs its rule
	}

	/**
	 * Exports the invoices handed over (InvoiceHeader); without them (null), the plant's finalized
	 * invoices with an invoice date from fromDate on (all when null) that were not exported yet.
	 */
	public void exportInvoices(ProxyCallbackProgressListener progressListener, ArrayList invoices, Date fromDate) throws ServerArchipelException {
		Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		ArrayList<InvoiceHeader> toExport = new ArrayList<InvoiceHeader>();
		if (invoices != null)
			toExport.addAll(invoices);
		else
			toExport = pdInvoiceHeader.getInvoicesNotExported(EXPORT_NAME, plant.getID(), -1, fromDate, null);
		if (toExport == null || toExport.isEmpty()) {
			InvoiceExportFile.message(progressListener, "Export of invoices: no invoices to export");
			return;
		}
		File file = InvoiceExportFile.export(plant, "EXPDIRUND", EXPORT_NAME, toExport, pdInvoiceHeader);
		InvoiceExportFile.message(progressListener, "Export of invoices: " + toExport.size() + " invoices written to " + file.getPath());
	}
}
