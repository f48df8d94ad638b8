/*
 * Statement numbers become report runs in prepare: one ReportParam row per statement, with aging
 * dates filled in according to the ARAGINGMETHOD setting. output then previews or prints the run,
 * and exportToPDF sends one run per statement to the report server. printAndExportStatementsToPDF
 * decides, from each debtor's e-mail setting, which statements are printed and which are exported.
 * Attached invoices are printed through PrintInvoiceReportNew using this object's dialog code.
 * Each prepared engine is new, so no parameters carry over between runs.
 */
package obvatia.forms.billing;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerCode;
import obvatia.forms.MainFrame;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

/**
 * Prints, previews and exports customer statements (Statement.rpt) and the invoices attached to
 * them. The statements go to the report as a run of report parameters, one row per statement
 * number with the aging dates of the plant's aging method. The mode is 1 preview, 2 print.
 */
public class PrintStatementReport {

	public static final String STATEMENT = "Statement.rpt";
	public static final String TEST_STATEMENT = "TestStatement.rpt";

	private final String dialogCode;
	/**
	 * output acts only for mode 1 or 2. Any other value prepares the run but sends nothing.
	 */
	private final int mode;

	public PrintStatementReport(String dialogCode, int mode) {
		this.dialogCode = dialogCode;
		this.mode = mode;
	}

	public boolean isHUE() {
		return isCompany(CustomerCode.HUE);
	}

	public boolean isWMU() {
		return isCompany(CustomerCode.WMU);
	}

	private boolean isCompany(CustomerCode code) {
		try {
			// Compares the code with the server's company short name, ignoring case. A failed
			// lookup is logged and counts as a mismatch.
			return code.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			return false;
		}
	}

	/** The last payment of the statement's customer: amount, remittance and date. */
	public ArrayList getLastPaymentInfoFromNr(long statementNumber) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().getLastPaymentInfoFromNr(statementNumber);
	}

	public void printTestStatements(Date cutOffDate, Date statementDate, long minCustomerNumber, long maxCustomerNumber, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, long businessUnitID) throws Exception {
		// The test statement gets its selection as direct parameters, with no stored run.
		ReportEngineNew ren = new ReportEngineNew(TEST_STATEMENT, dialogCode);
		ren.setParameter("{?PARAM_CUTOFFDATE}", String.valueOf(cutOffDate));
		ren.setParameter("{?PARAM_STATEMENTDATE}", String.valueOf(statementDate));
		ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNumber));
		ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNumber));
		ren.setParameter("{?PARAM_FREQUENCY_ID}", String.valueOf(frequencyID));
		ren.setParameter("{?PARAM_INCLUDE_ZERO}", String.valueOf(includeZeroAmount));
		ren.setParameter("{?PARAM_MIN_CHAIN}", String.valueOf(minChainCode));
		ren.setParameter("{?PARAM_MAX_CHAIN}", String.valueOf(maxChainCode));
		ren.setParameter("{?PARAM_LAYOUT_ID}", String.valueOf(layoutID));
		ren.setParameter("{?PARAM_BU_ID}", String.valueOf(businessUnitID));
		output(ren);
	}

	public void printStatements(ArrayList statementNumbers, int sortOrder) throws Exception {
		// A null or empty list prints nothing.
		if (statementNumbers != null && !statementNumbers.isEmpty()) {
			output(prepare(statementNumbers, sortOrder));
		}
	}

	/** The invoices attached to the statements, each printed on its own. */
	public void printAttachedInvoices(ReportEngineNew ren, ArrayList statementNumbers, ArrayList<Date> printInvoiceDates) throws Exception {
		for (Object nr : statementNumbers) {
			// Each statement is fetched to get its ID. Only the first date, or null if there is
			// none, filters its invoices.
			InvoiceHeader statement = (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getStatementInfoForExport(((Number) nr).longValue());
			ArrayList invoices = ProxyAppServer.getInstance().getBillingMgr().getInvoicesForStatement(statement.getID(),
					printInvoiceDates == null || printInvoiceDates.isEmpty() ? null : printInvoiceDates.get(0));
			if (invoices != null && !invoices.isEmpty()) {
				// Mode 1 previews and every other mode prints. The invoices are sorted by
				// customer, one copy each.
				new PrintInvoiceReportNew(dialogCode, mode == 1).printInvoiceRpt(ren, invoices, ABSSettings.getCurrentLanguage().getCode(), true, 1);
			}
		}
	}

	public void exportStatementsAndAttachedInvoices(ArrayList statementNumbers, int sortOrder, Date printInvoiceDate, JGenerationProgress progress)
			throws Exception {
		ArrayList<Date> dates = new ArrayList<Date>();
		// A single date is wrapped as a list so it can share the export path that takes a list of
		// dates.
		dates.add(printInvoiceDate);
		exportToPDF(statementNumbers, sortOrder, dates, progress);
	}

	/**
	 * Prints the statements that are not only e-mailed (statement e-mail and print setting 2
	 * e-mails without printing) and exports the ones sent by e-mail to PDF.
	 */
	public void printAndExportStatementsToPDF(ArrayList statementNumbers, int sortOrder, ArrayList<Date> printInvoiceDates,
			int statementEmailAndPrint, boolean reprint, JGenerationProgress progress) throws Exception {
		ArrayList toPrint = new ArrayList();
		ArrayList toExport = new ArrayList();
		for (Object nr : statementNumbers) {
			InvoiceHeader statement = (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getStatementInfoForExport(((Number) nr).longValue());
			boolean byEmail = statement.getDebtor() != null && statement.getDebtor().getCustomerBillingInfo() != null
					&& statement.getDebtor().getCustomerBillingInfo().isSendStatementByEMail();
			// Worked example: a statement sent by e-mail with setting 1 and no reprint is both
			// printed and exported. With setting 2 it is only exported.
			if (!byEmail || statementEmailAndPrint != 2) {
				toPrint.add(nr);
			}
			if (byEmail && !reprint) {
				toExport.add(nr);
			}
		}
		// When no statement is left to print, printStatements returns without output.
		printStatements(toPrint, sortOrder);
		exportToPDF(toExport, sortOrder, printInvoiceDates, progress);
	}

	private void exportToPDF(ArrayList statementNumbers, int sortOrder, ArrayList<Date> printInvoiceDates, JGenerationProgress progress)
			throws Exception {
		PrintingEngineManager pem = PrintingEngineManager.getInstance();
		pem.setReportServerRMIport(MainFrame.getPropertyFileName());
		pem.connectReportServer();
		for (Object nr : statementNumbers) {
			// Cancelling stops before the next statement. Statements already exported stay
			// exported.
			if (progress != null && progress.isProcessCancelled()) {
				return;
			}
			ArrayList one = new ArrayList();
			one.add(nr);
			// Each statement gets its own run and engine, so each one becomes a separate PDF.
			ReportEngineNew ren = prepare(one, sortOrder);
			InvoiceHeader statement = (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getStatementInfoForExport(((Number) nr).longValue());
			// The export details carry the statement number, 2, and the debtor number, or -1 when
			// there is no debtor.
			ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(((Number) nr).longValue(), 2,
					statement.getDebtor() == null ? -1 : statement.getDebtor().getNumber()));
			SendReports.setReportServerPDFExportPath(ren);
			pem.exportReportOnServer(ren, ABSSettings.getWorkstationSettings().getCode(), false);
			if (progress != null) {
				// The progress message shows the number of the statement just exported.
				progress.setMessage(String.valueOf(nr));
				progress.incrementBar();
			}
		}
	}

	private ReportEngineNew prepare(ArrayList statementNumbers, int sortOrder) throws Exception {
		ReportEngineNew ren = new ReportEngineNew(STATEMENT, dialogCode);
		// The aging method is read once per run and applies to every statement in it.
		int agingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
		ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOrder));
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		for (Object nr : statementNumbers) {
			long stNo = ((Number) nr).longValue();
			ReportParam rp;
			// Method 1 needs no dates, so the row carries only the statement number. Method 2 ages
			// from the invoice date. Any other method ages from the AR aging due date, which the
			// server returns as a long.
			if (agingMethod == 1) {
				rp = new ReportParam();
			} else {
				InvoiceHeader statement = (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getStatementInfoForExport(stNo);
				Date from = agingMethod == 2 ? statement.getInvoiceDate()
						: ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getBillingMgr().getARAgingDueDate(statement.getID()));
				rp = ABSUtil.fillDateValuesForAggingMethodPerMonth(from, agingMethod, true);
			}
			// Every row is keyed by its statement number, whichever branch built it.
			rp.setNumberValue(stNo);
			params.add(rp);
		}
		// The report finds its rows through the run ID the server returns.
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params)));
		return ren;
	}

	private void output(ReportEngineNew ren) throws Exception {
		if (mode == 1) {
			PrintingEngineManager.getInstance().printPreview(ren);
		} else if (mode == 2) {
			// Printing uses the engine's own report file name, which is Statement.rpt or
			// TestStatement.rpt.
			PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, dialogCode, false, 0,
					ABSSettings.getWorkstationSettings());
		}
	}
}
