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

	/**
	 * Checks a FOAPAL code (its parts from getFoapalOperationCodesAndParts) before finalizing: 0
	 * valid, -1 empty, -2 a part with other characters than letters and digits, -3 not in the
	 * validation file, -4 expired there. The validation file is named by the plant's setting
	 * FOAPALVALIDATION (when it is an existing file): one code a line, ';' and the expiry date
	 * (yyyy-MM-dd) when it has one.
	 */
	// The university's FOAPAL validation service is defined nowhere in the project: the plainest
	// form of it, a file of the valid codes.
	public static int isFoapalCodeValid(String foapalValidation, int foapalValidationResponse, ArrayList parts, String foapalCode, boolean checkFile) {
		if (foapalCode == null || foapalCode.trim().isEmpty() || parts == null || parts.isEmpty()) {
			return -1;
		}
		for (Object part : parts) {
			if (!String.valueOf(part).matches("[A-Za-z0-9]+")) {
				return -2;
			}
		}
		if (!checkFile || foapalValidation == null || !new File(foapalValidation).isFile()) {
			return 0;
		}
		try {
			for (String line : java.nio.file.Files.readAllLines(new File(foapalValidation).toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
				String[] fields = line.split(";", -1);
				if (fields[0].trim().equalsIgnoreCase(foapalCode.trim())) {
					return fields.length > 1 && !fields[1].trim().isEmpty() && java.sql.Date.valueOf(fields[1].trim()).before(new java.util.Date()) ? -4 : 0;
				}
			}
		} catch (Exception e) {
			obvatia.exceptions.ExceptionHandlerServer.handleWithLogOnly(e, "Cannot read the FOAPAL validation file " + foapalValidation);
		}
		return -3;
	}

	/** the parts of a FOAPAL code (fund, organization, account, program, activity, location), separated by '-'; null for no code */
	public static ArrayList getFoapalOperationCodesAndParts(String foapalCode) {
		if (foapalCode == null || foapalCode.trim().isEmpty()) {
			return null;
		}
		ArrayList<String> parts = new ArrayList<String>();
		for (String part : foapalCode.trim().split("-", -1)) {
			parts.add(part.trim());
		}
		return parts;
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
