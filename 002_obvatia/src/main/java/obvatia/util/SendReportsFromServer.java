package obvatia.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;

/**
 * Exports invoices, invoice appendixes, work orders and on-site soil scan lists as PDF files
 * through the report server, for the server's own processes (e-mailing invoices, the route
 * assistant, archiving). Call initialize first with the export path and the report server's
 * export type (0 a folder per customer, 1 named by the document number, 2 named by the report's
 * file name for export).
 */
@Service
@Scope("prototype")
public class SendReportsFromServer {

	private static final Logger logger = Logger.getLogger(SendReportsFromServer.class);

	/** Report type of ReportEngineNew.InvoiceInfo: invoices, appendixes and other documents. */
	private static final int REPORTTYPE_INVOICE = 1;
	private static final int REPORTTYPE_APPENDIX = 3;
	private static final int REPORTTYPE_OTHER = 4;

	/** The invoice types that getInvoiceType returns. */
	public static final int TYPE_CONSOLIDATED = 1;
	public static final int TYPE_DIRECT_EU = 2;
	public static final int TYPE_DIRECT_US = 3;
	public static final int TYPE_PERIODICAL = 4;

	private IPDReportParam pdReportParam;

	private String pdfExportPath;
	private int exportType;
	private int pageCount;

	public SendReportsFromServer() {
	}

	/** Sets the folder the PDF files go to and the report server's export type. */
	public void initialize(String pdfExportPath, int exportType) {
		this.pdfExportPath = pdfExportPath;
		this.exportType = exportType;
		this.pageCount = 0;
	}

	/** The page count of the last file exported. */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * The report that prints an invoice: 1 the head of a consolidated invoice (its parent is
	 * itself), 2 a direct invoice without settlement (frequency 0), 3 a direct invoice under
	 * settlement (frequency 0 or 200), 4 every other invoice, including the children of a
	 * consolidated invoice (no parent is -999).
	 */
	public static int getInvoiceType(long invoiceHeaderID, long parentInvoiceHeaderID, int invoiceFrequencyNumber,
			boolean settlementActive) {
		if (parentInvoiceHeaderID != -999) {
			return invoiceHeaderID == parentInvoiceHeaderID ? TYPE_CONSOLIDATED : TYPE_PERIODICAL;
		}
		if (settlementActive && (invoiceFrequencyNumber == 0 || invoiceFrequencyNumber == 200)) {
			return TYPE_DIRECT_US;
		}
		if (!settlementActive && invoiceFrequencyNumber == 0) {
			return TYPE_DIRECT_EU;
		}
		return TYPE_PERIODICAL;
	}

	/** Saves the report parameter row of one invoice and returns its report run id. */
	public long createReportParamForPeriodicalInvoice(long invoiceID, long numberValue) throws ServerArchipelException {
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		params.add(new ReportParam(invoiceID, numberValue));
		return getPdReportParam().createReportParams(params);
	}

	public String exportPeriodicalInvoice(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode,
			boolean byDocumentNumber) throws Exception {
		return exportPeriodicalInvoice(plant, ih, reportRunID, languageCode, byDocumentNumber, null);
	}

	public String exportPeriodicalInvoice(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode,
			boolean byDocumentNumber, String fileNameForExport) throws Exception {
		return exportInvoice("Invoice.rpt", plant, ih, reportRunID, languageCode, byDocumentNumber, fileNameForExport);
	}

	public String exportConsolidatedInvoice(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode)
			throws Exception {
		return exportInvoice("ConsolidatedInvoice.rpt", plant, ih, reportRunID, languageCode, false, null);
	}

	/** A child of a consolidated invoice prints on the periodical invoice report. */
	public String exportConsolidatedInvoiceChild(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode)
			throws Exception {
		return exportInvoice("Invoice.rpt", plant, ih, reportRunID, languageCode, false, null);
	}

	public String exportDirectInvoiceEU(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode,
			boolean byDocumentNumber) throws Exception {
		return exportDirectInvoiceEU(plant, ih, reportRunID, languageCode, byDocumentNumber, null);
	}

	public String exportDirectInvoiceEU(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode,
			boolean byDocumentNumber, String fileNameForExport) throws Exception {
		return exportInvoice("DirectInvoiceEU.rpt", plant, ih, reportRunID, languageCode, byDocumentNumber, fileNameForExport);
	}

	/** The direct invoice under settlement; its report run holds the invoice number, not the id. */
	public String exportDirectInvoiceUS(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode,
			boolean byDocumentNumber) throws Exception {
		return exportInvoice("DirectInvoice.rpt", plant, ih, reportRunID, languageCode, byDocumentNumber, null);
	}

	/**
	 * Exports one appendix of the invoice on the appendix's own report. Appendixes of report type 2
	 * are not exported (null).
	 */
	public String exportInvoiceAppendix(Plant plant, InvoiceHeader ih, InvoiceAppendix ia, Language language,
			boolean filterOnCustomerLanguage, long debtorNumber, String weighingUnit, String fileNameForExport)
			throws Exception {
		if (ia.getReportType() == 2) {
			return null;
		}
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		params.add(new ReportParam(ih.getID(), ia.getInvoiceAppendixType()));
		long reportRunID = getPdReportParam().createReportParams(params);

		ReportEngineNew ren = new ReportEngineNew(ia.getReportName());
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_LANGUAGECODE}", language == null ? plant.getLanguage().getCode() : language.getCode());
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(filterOnCustomerLanguage));
		ren.setParameter("{?PARAM_WEIGHT_UNIT}", String.valueOf(weighingUnit));
		ren.setParameter("{?PARAM_PLANT}", plant.getName());
		ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(ih.getInvoiceNumber(), REPORTTYPE_APPENDIX, debtorNumber));
		return export(ren, false, fileNameForExport);
	}

	/** Exports the work orders of the report run on one work order report, named after oneWONumber. */
	public String exportWorkOrder(Plant plant, List<WorkOrder> workOrders, long reportRunID, long oneWONumber,
			String languageCode) throws Exception {
		ReportEngineNew ren = new ReportEngineNew("WorkOrder.rpt");
		ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		ren.setParameter("{?PARAM_PLANT}", plant.getName());
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(oneWONumber, REPORTTYPE_OTHER, -1));
		return export(ren, false, null);
	}

	/**
	 * Exports the on-site soil scan list of one stop in the plant's language; the setting
	 * SOILREPORTFORMAT picks the summary (0) or the detailed report.
	 */
	public String exportOnsiteSoilScanList(Plant plant, long stopID, long customerNumber) throws Exception {
		String format = AppServer.getInstance().getStringSettingValue(plant, "SOILREPORTFORMAT");
		boolean summary = format == null || format.trim().length() == 0 || "0".equals(format.trim());
		ReportEngineNew ren = new ReportEngineNew(summary ? "ReportOnsiteSoilScan.rpt" : "ReportOnSiteSoilScanDetail.rpt");
		ren.setParameter("{?PARAM_STOP_ID}", String.valueOf(stopID));
		ren.setParameter("{?PARAM_LANGUAGE_CODE}", plant.getLanguage().getCode());
		ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(stopID, REPORTTYPE_OTHER, customerNumber));
		return export(ren, false, "OnsiteSoilScan_" + customerNumber + "_" + stopID);
	}

	/**
	 * Exports a document's report with its parameters set, filed under the document number and
	 * customer, into the given file name when one is given.
	 */
	public String exportDocument(ReportEngineNew ren, long documentNumber, long customerNumber, String fileNameForExport)
			throws Exception {
		ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(documentNumber, REPORTTYPE_OTHER, customerNumber));
		return export(ren, false, fileNameForExport);
	}

	/** Whether the report server can be reached. */
	public boolean testConnection() {
		try {
			PrintingEngineManager.getInstance().disconnectReportServer();
			PrintingEngineManager.getInstance().connectReportServer();
			return true;
		} catch (Exception e) {
			logger.warn("Report server cannot be reached: " + e.getMessage());
			return false;
		}
	}

	private String exportInvoice(String reportFileName, Plant plant, InvoiceHeader ih, long reportRunID,
			String languageCode, boolean byDocumentNumber, String fileNameForExport) throws Exception {
		ReportEngineNew ren = new ReportEngineNew(reportFileName);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_ASCENDING}", String.valueOf(true));
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		ren.setParameter("{?PARAM_PLANT}", plant.getName());
		long debtorNumber = ih.getDebtor() != null ? ih.getDebtor().getNumber()
				: (ih.getCustomer() != null ? ih.getCustomer().getNumber() : -1);
		ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(ih.getInvoiceNumber(), REPORTTYPE_INVOICE, debtorNumber));
		return export(ren, byDocumentNumber, fileNameForExport);
	}

	/**
	 * Exports on the report server: into the given file name (type 2), named by the document
	 * number (type 1) or as initialized. Keeps the page count; returns the file or null.
	 */
	private String export(ReportEngineNew ren, boolean byDocumentNumber, String fileNameForExport) throws Exception {
		pageCount = 0;
		int type = exportType;
		if (fileNameForExport != null) {
			ren.setFileNameForExport(fileNameForExport);
			type = 2;
		} else if (byDocumentNumber) {
			type = 1;
		}
		ren.setPdfExportPath(pdfExportPath);
		ArrayList result = PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, null,
				"PDF", null, type);
		if (result == null || result.isEmpty() || result.get(0) == null) {
			return null;
		}
		if (result.size() > 1 && result.get(1) instanceof Number) {
			pageCount = ((Number) result.get(1)).intValue();
		}
		return String.valueOf(result.get(0));
	}

	private IPDReportParam getPdReportParam() {
		if (pdReportParam == null) {
			pdReportParam = Main.getBean(IPDReportParam.class);
		}
		return pdReportParam;
	}
}
