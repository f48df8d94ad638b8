/*
 * Every report goes through output and then send on one ReportEngineNew, which is reused across
 * calls. output clears the engine's parameters and sets the reprint, language-filter and language
 * flags. It then stores the invoice rows on the server as ReportParam rows and passes the run ID
 * the server returns. send names the report file, fills in the dialog code if the engine has none,
 * and then either exports on the report server or prints or previews as the workstation is
 * configured. Appendixes go through PrintAppendixesReports, whose mode comes from this object's
 * operation and any export path.
 */
package obvatia.forms.billing;

import obvatia.util.ExceptionHandler;
import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.forms.MainFrame;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;

/**
 * Prints, previews or exports invoice reports: the invoices to print go to the report as a run of
 * report parameters (one row per invoice number), the report is chosen by the kind of invoice
 * (0 consolidated, 1 direct EU, 2 direct US, 3 other invoices), and the invoice's appendixes follow
 * where the caller asks for them. The operation is 1 preview, 2 print, 3 export to PDF.
 */
public class PrintInvoiceReportNew {

	/**
	 * Values for operation. Only the int constructor can pass EXPORT.
	 */
	public static final int PREVIEW = 1;
	public static final int PRINT = 2;
	public static final int EXPORT = 3;

	/**
	 * Indexed by the result of reportType, or by the invoiceType a caller passes. Any index
	 * outside 0 to 3 throws.
	 */
	static final String[] REPORTS = { "ConsolidatedInvoice.rpt", "DirectInvoiceEU.rpt", "DirectInvoice.rpt", "Invoice.rpt" };
	static final String ACCEPT_GIRO = "AppendixAcceptGiro_CH.rpt";
	static final String SEPARATOR = "Separator.rpt";

	/**
	 * Used only when the engine passed in carries no dialog code of its own.
	 */
	private final String dialogCode;
	private final int operation;

	public PrintInvoiceReportNew(String dialogCode, int operation) {
		this.dialogCode = dialogCode;
		this.operation = operation;
	}

	public PrintInvoiceReportNew(String dialogCode, boolean preview) {
		// The boolean maps true to PREVIEW and false to PRINT, so this constructor never gives
		// EXPORT.
		this(dialogCode, preview ? PREVIEW : PRINT);
	}

	/**
	 * A child invoice of a consolidated invoice is printed on its own only while the consolidated
	 * invoice has no layout of its own that lists its children.
	 */
	public static boolean shouldPrintInvoiceRpt(String companyShortName, String layout) {
		// The result depends on the layout only. A null, empty or whitespace-only layout gives
		// true, so "  " trims to length 0 and gives true.
		return layout == null || layout.trim().length() == 0;
	}

	public boolean printInvoice(ReportEngineNew ren, int invoiceType, ArrayList invoices, Language language, Frame parent) throws Exception {
		return printInvoice(ren, invoiceType, invoices, language, parent, false);
	}

	public boolean printInvoice(ReportEngineNew ren, int invoiceType, ArrayList invoices, Language language, Frame parent,
			boolean printAppendixes) throws Exception {
		// Returns false without touching the engine when there is nothing to print.
		if (invoices == null || invoices.isEmpty()) {
			return false;
		}
		// A null language becomes a null code, which String.valueOf later sends to the report as
		// the text "null".
		String languageCode = language == null ? null : language.getCode();
		// All invoices go in one report run with one copy each, and the report is picked by
		// invoiceType rather than per invoice.
		boolean done = output(ren, REPORTS[invoiceType], params(invoices, languageCode, 1), languageCode, false, 1, null, null);
		if (printAppendixes) {
			// Appendixes follow only after the whole invoice run, invoice by invoice, with no
			// debtor number and no export path.
			for (Object o : invoices) {
				InvoiceHeader ih = (InvoiceHeader) o;
				printAppendixes(ih, ih.getAllAppendixes(), languageCode, -1, null, -1);
			}
		}
		return done;
	}

	public void printInvoiceRpt(ReportEngineNew ren, ArrayList invoices, String languageCode, boolean asc, int copies) throws Exception {
		// Each invoice gets its own run, and the report is chosen per invoice. Copies are set both
		// on the parameter row and on the print job.
		for (Object o : sorted(invoices, asc)) {
			InvoiceHeader ih = (InvoiceHeader) o;
			output(ren, REPORTS[reportType(ih)], params(one(ih), languageCode, copies), languageCode, false, copies, null, null);
		}
	}

	public void printInvoiceRpt(ReportEngineNew ren, ArrayList invoices, String languageCode, boolean sortOnCustomer,
			boolean useCopies, boolean printAppendixes, boolean reprint, boolean mentionReprint) throws Exception {
		for (Object o : sorted(invoices, sortOnCustomer)) {
			InvoiceHeader ih = (InvoiceHeader) o;
			// Worked example: useCopies is true and the customer has invoiceCopies 3, so copies is
			// 3. Zero copies or no customer gives 1.
			int copies = useCopies && ih.getCustomer() != null && ih.getCustomer().getInvoiceCopies() > 0 ? ih.getCustomer().getInvoiceCopies() : 1;
			// The report is marked as a reprint only when both reprint and mentionReprint are
			// true.
			output(ren, REPORTS[reportType(ih)], params(one(ih), languageCode, copies), languageCode, reprint && mentionReprint, copies, null, null);
			if (printAppendixes) {
				printAppendixes(ih, ih.getAllAppendixes(), languageCode, -1, null, -1);
			}
		}
	}

	public void printInvoiceRpt(ReportEngineNew ren, InvoiceHeader ih, String languageCode, boolean asc, int copies, boolean exportToPDF,
			long invNr, long debtorNr, String pdfExportPath, ArrayList appendixes, boolean useAppendixCopies, boolean reprintCopies,
			boolean mentionReprint) throws Exception {
		printInvoiceRpt(ren, ih, languageCode, asc, copies, exportToPDF, invNr, debtorNr, pdfExportPath, appendixes, useAppendixCopies,
				reprintCopies, mentionReprint, true, -1, false);
	}

	public void printInvoiceRpt(ReportEngineNew ren, InvoiceHeader ih, String languageCode, boolean asc, int copies, boolean exportToPDF,
			long invNr, long debtorNr, String pdfExportPath, ArrayList appendixes, boolean useAppendixCopies, boolean reprintCopies,
			boolean mentionReprint, boolean printInvoice, long csvExportSessionNo, boolean filterOnCustLanguage) throws Exception {
		// Reprinting forces one copy. Otherwise the count is at least 1, so a copies value of 0
		// becomes 1.
		int nrOfCopies = reprintCopies ? 1 : Math.max(1, copies);
		// Export details are built only when exporting, from the invoice and debtor numbers the
		// caller passes.
		ReportEngineNew.InvoiceInfo info = exportToPDF ? new ReportEngineNew.InvoiceInfo(invNr, 1, debtorNr) : null;
		if (printInvoice) {
			// Without exportToPDF no path is passed, but send still exports when operation is
			// EXPORT, using the server setting's path.
			output(ren, REPORTS[reportType(ih)], params(one(ih), languageCode, nrOfCopies), languageCode, mentionReprint,
					nrOfCopies, exportToPDF ? pdfExportPath : null, info, filterOnCustLanguage);
		}
		// Appendixes run even when printInvoice is false. A debtor number of -1 and a null path
		// mean they are not exported.
		printAppendixes(ih, appendixes, languageCode, exportToPDF ? debtorNr : -1, exportToPDF ? pdfExportPath : null, csvExportSessionNo);
	}

	public void printConsolidatedInvoiceRpt(ReportEngineNew ren, InvoiceHeader ih, String languageCode, boolean copy, ArrayList appendixes,
			boolean printBackground, boolean exportToPDF, long csvExportSessionNo) throws Exception {
		long debtorNr = debtorNumber(ih);
		// When exporting, the path comes from the PDFEXPORTPATH setting of the current business
		// unit's plant. It is read once and shared by the invoice and its appendixes.
		String pdfExportPath = exportToPDF ? pdfExportPath() : null;
		ReportEngineNew.InvoiceInfo info = exportToPDF ? new ReportEngineNew.InvoiceInfo(ih.getInvoiceNumber(), 1, debtorNr) : null;
		// Always uses the consolidated report. The copy flag is what the report receives as
		// REPRINT.
		output(ren, REPORTS[0], params(one(ih), languageCode, 1), languageCode, copy, 1, pdfExportPath, info);
		printAppendixes(ih, appendixes, languageCode, exportToPDF ? debtorNr : -1, pdfExportPath, csvExportSessionNo);
	}

	/** The appendixes of a child invoice of a consolidated invoice, without the invoice itself. */
	public void printConsolidatedAppendix(ReportEngineNew ren, InvoiceHeader ih, String languageCode, int appendixType, ArrayList appendixes,
			boolean printBackground, boolean exportToPDF, long csvExportSessionNo) throws Exception {
		printAppendixes(ih, appendixes, languageCode, exportToPDF ? debtorNumber(ih) : -1, exportToPDF ? pdfExportPath() : null,
				csvExportSessionNo);
	}

	private static String pdfExportPath() throws Exception {
		return (String) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
	}

	public void printDirectInvoiceRpt(ReportEngineNew ren, InvoiceHeader ih, String languageCode, boolean printAppendixes) throws Exception {
		// Always uses the direct (non-EU) report, whatever reportType would pick for this invoice.
		output(ren, REPORTS[2], params(one(ih), languageCode, 1), languageCode, false, 1, null, null);
		if (printAppendixes) {
			printAppendixes(ih, ih.getAllAppendixes(), languageCode, -1, null, -1);
		}
	}

	/** Prints the direct invoices of the given invoice numbers in one run of the report. */
	public void printDirectInvoiceRptImprov(ReportEngineNew ren, ArrayList invoiceNumbers, String languageCode, boolean asc,
			boolean useCopies, boolean printInvoices, boolean auditReports, boolean printAppendixes, boolean reprint) throws Exception {
		printDirectInvoiceRptImprov(ren, invoiceNumbers, languageCode, asc, useCopies, printInvoices, auditReports, printAppendixes, reprint, false);
	}

	public void printDirectInvoiceRptImprov(ReportEngineNew ren, ArrayList invoiceNumbers, String languageCode, boolean asc,
			boolean useCopies, boolean printInvoices, boolean auditReports, boolean printAppendixes, boolean reprint,
			boolean costSpecification) throws Exception {
		// Does nothing when printInvoices is false, even if audit reports or appendixes were asked
		// for.
		if (invoiceNumbers == null || invoiceNumbers.isEmpty() || !printInvoices) {
			return;
		}
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		// With asc, the invoice numbers are sorted by numeric value. Each number becomes one row
		// with one copy.
		for (Object nr : sorted(invoiceNumbers, asc)) {
			params.add(new ReportParam(((Number) nr).longValue(), 1, languageCode));
		}
		// Builds the parameters itself instead of using output, because it adds the audit,
		// appendix and cost flags. Appendixes are not printed here; printAppendixes only reaches
		// the report as a parameter.
		ren.clearParameters();
		ren.setParameter("{?REPRINT}", String.valueOf(reprint));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		ren.setParameter("{?PARAM_AUDIT_REPORTS}", String.valueOf(auditReports));
		ren.setParameter("{?PARAM_PRINT_APPENDIXES}", String.valueOf(printAppendixes));
		ren.setParameter("{?PARAM_COST_SPECIFICATION}", String.valueOf(costSpecification));
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params)));
		// The result of send is not returned, so a failed export goes unnoticed by the caller.
		send(ren, REPORTS[2], 1, null, null);
	}

	public void printDirectInvoiceEURptWithAppendixes(ReportEngineNew ren, InvoiceHeader ih, boolean asc, ArrayList appendixes,
			long csvExportSessionNo) throws Exception {
		printDirectInvoiceEURptWithAppendixes(ren, false, ih, asc, appendixes, csvExportSessionNo, null);
	}

	public void printDirectInvoiceEURptWithAppendixes(ReportEngineNew ren, InvoiceHeader ih, boolean asc, ArrayList appendixes,
			long csvExportSessionNo, boolean previewAppendixes) throws Exception {
		// Uses the debtor's language, not a language the caller chooses.
		String languageCode = languageCode(ih);
		output(ren, REPORTS[1], params(one(ih), languageCode, 1), languageCode, false, 1, null, null);
		// Appendix mode follows previewAppendixes alone, not this object's operation.
		PrintAppendixesReports par = new PrintAppendixesReports(languageCode, csvExportSessionNo,
				previewAppendixes ? PrintAppendixesReports.PREVIEW : PrintAppendixesReports.PRINT);
		// A null appendix list is treated as empty.
		for (Object o : appendixes == null ? new ArrayList() : appendixes) {
			par.doPrintAppendix(ih, (InvoiceAppendix) o);
		}
	}

	public void printDirectInvoiceEURptWithAppendixes(ReportEngineNew ren, boolean exportToPDF, InvoiceHeader ih, boolean asc,
			ArrayList appendixes, long csvExportSessionNo, String pdfExportPath) throws Exception {
		String languageCode = languageCode(ih);
		long debtorNr = debtorNumber(ih);
		ReportEngineNew.InvoiceInfo info = exportToPDF ? new ReportEngineNew.InvoiceInfo(ih.getInvoiceNumber(), 1, debtorNr) : null;
		// The export path comes from the caller. When it is null and operation is EXPORT, send
		// falls back to the setting.
		output(ren, REPORTS[1], params(one(ih), languageCode, 1), languageCode, false, 1, exportToPDF ? pdfExportPath : null, info);
		printAppendixes(ih, appendixes, languageCode, exportToPDF ? debtorNr : -1, exportToPDF ? pdfExportPath : null, csvExportSessionNo);
	}

	/** A separator page between the printed invoices of two customers. */
	public void printSeparatorSheet(ReportEngineNew ren) throws Exception {
		// Clears parameters so that none left from an earlier invoice run reach the separator
		// report.
		ren.clearParameters();
		send(ren, SEPARATOR, 1, null, null);
	}

	/** The accept giro of one pay-by customer over the invoices of the given dates. */
	public void printAcceptGiro(ReportEngineNew ren, long payByCustomerID, Date minInvoiceDate, Date maxInvoiceDate) throws Exception {
		ren.clearParameters();
		ren.setParameter("{?PARAM_PAYBYCUSTOMER_ID}", String.valueOf(payByCustomerID));
		// A null date reaches the report as the text "null".
		ren.setParameter("{?PARAM_MIN_INVOICEDATE}", String.valueOf(minInvoiceDate));
		ren.setParameter("{?PARAM_MAX_INVOICEDATE}", String.valueOf(maxInvoiceDate));
		send(ren, ACCEPT_GIRO, 1, null, null);
	}

	/** Prints the invoices returned by the server's invoice selection, sorted on customer when asked. */
	public void printInvoiceRpt_Fast(ReportEngineNew ren, ArrayList invoices, boolean sortOnCustomer, boolean mentionReprint) {
		try {
			// Both the reprint flag and the mention flag come from mentionReprint. It prints one
			// copy with appendixes, and errors are reported here instead of being thrown.
			printInvoiceRpt(ren, invoices, ABSSettings.getCurrentLanguage().getCode(), sortOnCustomer, false, true, mentionReprint, mentionReprint);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private void printAppendixes(InvoiceHeader ih, ArrayList appendixes, String languageCode, long debtorNr, String pdfExportPath,
			long csvExportSessionNo) throws Exception {
		// A null list prints nothing, and an empty list loops zero times.
		if (appendixes == null) {
			return;
		}
		// Mode: a non-null path means EXPORT. Otherwise the mode is PREVIEW only when operation is
		// PREVIEW, and PRINT in every other case, including EXPORT.
		PrintAppendixesReports par = new PrintAppendixesReports(languageCode, csvExportSessionNo,
				pdfExportPath != null ? PrintAppendixesReports.EXPORT : operation == PREVIEW ? PrintAppendixesReports.PREVIEW : PrintAppendixesReports.PRINT);
		for (Object o : appendixes) {
			par.doPrintAndExportAppendix(ih, (InvoiceAppendix) o, debtorNr, pdfExportPath, false);
		}
	}

	private boolean output(ReportEngineNew ren, String reportName, ArrayList<ReportParam> params, String languageCode, boolean reprint,
			int copies, String pdfExportPath, ReportEngineNew.InvoiceInfo info) throws Exception {
		return output(ren, reportName, params, languageCode, reprint, copies, pdfExportPath, info, false);
	}

	private boolean output(ReportEngineNew ren, String reportName, ArrayList<ReportParam> params, String languageCode, boolean reprint,
			int copies, String pdfExportPath, ReportEngineNew.InvoiceInfo info, boolean filterOnCustLanguage) throws Exception {
		// An empty parameter list returns false before the engine is touched.
		if (params.isEmpty()) {
			return false;
		}
		// The engine is reused across calls, so flags from a previous report, such as the audit
		// flags, must be cleared first.
		ren.clearParameters();
		ren.setParameter("{?REPRINT}", String.valueOf(reprint));
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(filterOnCustLanguage));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		// The rows are stored on the server, and the report reads them back through this run ID.
		long runID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(runID));
		return send(ren, reportName, copies, pdfExportPath, info);
	}

	private boolean send(ReportEngineNew ren, String reportName, int copies, String pdfExportPath, ReportEngineNew.InvoiceInfo info)
			throws Exception {
		ren.setReportFileName(reportName);
		// A dialog code already set on the engine wins over this object's own.
		if (ren.getDialogCode() == null) {
			ren.setDialogCode(dialogCode);
		}
		PrintingEngineManager pem = PrintingEngineManager.getInstance();
		// Exports when operation is EXPORT or a path was given. The result is true only if the
		// server returns a non-null result.
		if (operation == EXPORT || pdfExportPath != null) {
			ren.setPdfExportPath(pdfExportPath != null ? pdfExportPath : pdfExportPath());
			ren.setInvoiceInfo(info);
			pem.setReportServerRMIport(MainFrame.getPropertyFileName());
			pem.connectReportServer();
			return pem.exportReportOnServer(ren, ABSSettings.getWorkstationSettings().getCode(), false) != null;
		}
		// Printing and previewing always return true. Preview is chosen when operation is PREVIEW.
		pem.doPrintConfigured(ren, reportName, 0, ren.getDialogCode(), operation == PREVIEW, copies, ABSSettings.getWorkstationSettings());
		return true;
	}

	/**
	 * Every row gets the same copies and language. Only the invoice number differs.
	 */
	private static ArrayList<ReportParam> params(Collection invoices, String languageCode, int copies) {
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		for (Object o : invoices) {
			params.add(new ReportParam(((InvoiceHeader) o).getInvoiceNumber(), copies, languageCode));
		}
		return params;
	}

	private static ArrayList one(InvoiceHeader ih) {
		ArrayList list = new ArrayList();
		list.add(ih);
		return list;
	}

	/** Consolidated parents use the consolidated report, invoices without frequency the direct one. */
	private static int reportType(InvoiceHeader ih) {
		// Worked example: an invoice with ID 50 and parent 50 is a consolidated parent, so it gets
		// index 0. A parent of 50 with ID 51 falls through to the next test. The parent value -999
		// never counts.
		if (ih.getParentInvoiceHeaderID() != -999 && ih.getID() == ih.getParentInvoiceHeaderID()) {
			return 0;
		}
		// A frequency with ID 0 gives index 1. Any other frequency, or none, gives 3. Index 2 is
		// never chosen here.
		return ih.getInvoiceFrequency() != null && ih.getInvoiceFrequency().getID() == 0 ? 1 : 3;
	}

	private static ArrayList sorted(ArrayList items, boolean asc) {
		// Copies the list so the caller's order is not changed. A null list gives an empty one.
		ArrayList list = new ArrayList(items == null ? new ArrayList() : items);
		if (!asc) {
			return list;
		}
		// Invoices sort by customer number, with 0 when there is no customer. Numbers sort by
		// value. List.sort is stable, so equal keys keep their input order.
		list.sort(Comparator.comparingLong(o -> o instanceof InvoiceHeader
				? (((InvoiceHeader) o).getCustomer() == null ? 0 : ((InvoiceHeader) o).getCustomer().getNumber())
				: ((Number) o).longValue()));
		return list;
	}

	private static String languageCode(InvoiceHeader ih) {
		// Falls back to the current user's language when the debtor, the debtor's language or its
		// code is missing.
		if (ih.getDebtor() != null && ih.getDebtor().getLanguage() != null && ih.getDebtor().getLanguage().getCode() != null) {
			return ih.getDebtor().getLanguage().getCode();
		}
		return ABSSettings.getCurrentLanguage().getCode();
	}

	private static long debtorNumber(InvoiceHeader ih) {
		// -1 stands for "no debtor" here.
		return ih.getDebtor() == null ? -1 : ih.getDebtor().getNumber();
	}
}
