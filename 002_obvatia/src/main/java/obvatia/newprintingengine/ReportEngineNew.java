package obvatia.newprintingengine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A report to print, preview or export: its report file, the values of its prompts, and where
 * and how often to print it or where to export it. The report server receives it as the
 * properties of a request (see getRequestProperties).
 */
public class ReportEngineNew {

	private String reportFileName;
	private String dialogCode;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private int noOfCopies = 1;
	private String printerName;
	private String pdfExportPath;
	private String fileNameForExport;
	private InvoiceInfo invoiceInfo;
	private AbstractPrintBatch printBatch;

	/**
	 * The document that an export files: its number (invoice, statement, purchase order, ...),
	 * its report type (1 invoice, 2 statement, 3 appendix, 4 other documents, 5 pay-by list, ...),
	 * the customer it belongs to and, when the e-mail PDF prefix is set, the delivery customer
	 * whose number starts the file's name.
	 */
	public static class InvoiceInfo {

		private final long invoiceNumber;
		private final int reportType;
		private final long customerNumber;
		private final int emailPdfPrefix;
		private final long deltoCustNumber;

		public InvoiceInfo(long invoiceNumber, int reportType, long customerNumber) {
			this(invoiceNumber, reportType, customerNumber, 0, -1);
		}

		public InvoiceInfo(long invoiceNumber, int reportType, long customerNumber, int emailPdfPrefix, long deltoCustNumber) {
			this.invoiceNumber = invoiceNumber;
			this.reportType = reportType;
			this.customerNumber = customerNumber;
			this.emailPdfPrefix = emailPdfPrefix;
			this.deltoCustNumber = deltoCustNumber;
		}
	}

	public ReportEngineNew(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public ReportEngineNew(String reportFileName, String dialogCode) {
		this.reportFileName = reportFileName;
		this.dialogCode = dialogCode;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	/** Sets the value of a prompt named as in the report, e.g. "{?PARAM_PLANT}". */
	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	/** Sets the value of a prompt of type text. */
	public void setStringParameter(String name, String value) {
		setParameter(name, value);
	}

	public void clearParameters() {
		parameters.clear();
	}

	public int getNoOfCopies() {
		return noOfCopies;
	}

	public void setNoOfCopies(int noOfCopies) {
		this.noOfCopies = noOfCopies;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPdfExportPath() {
		return pdfExportPath;
	}

	public void setPdfExportPath(String pdfExportPath) {
		this.pdfExportPath = pdfExportPath;
	}

	/** The name (without extension) of the exported file, for exports into a given file. */
	public void setFileNameForExport(String fileNameForExport) {
		this.fileNameForExport = fileNameForExport;
	}

	public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
		this.invoiceInfo = invoiceInfo;
	}

	public AbstractPrintBatch getPrintBatch() {
		return printBatch;
	}

	public void setPrintBatch(AbstractPrintBatch printBatch) {
		this.printBatch = printBatch;
	}

	/**
	 * The request for the report server: "report", one "param_<prompt name>" a prompt (the name
	 * in lower case, without "{?" and "}"), and for an export the document's "invoicenumber",
	 * "reporttype", "customernumber", "deltocustnumber" and "filenameforexport".
	 */
	public Properties getRequestProperties() {
		Properties props = new Properties();
		props.setProperty("report", reportFileName);
		for (Map.Entry<String, String> p : parameters.entrySet()) {
			String name = p.getKey();
			if (name.startsWith("{?") && name.endsWith("}")) {
				name = name.substring(2, name.length() - 1);
			}
			props.setProperty("param_" + name.toLowerCase(), String.valueOf(p.getValue()));
		}
		if (invoiceInfo != null) {
			props.setProperty("invoicenumber", String.valueOf(invoiceInfo.invoiceNumber));
			props.setProperty("reporttype", String.valueOf(invoiceInfo.reportType));
			props.setProperty("customernumber", String.valueOf(invoiceInfo.customerNumber));
			if (invoiceInfo.emailPdfPrefix != 0) {
				props.setProperty("deltocustnumber", String.valueOf(invoiceInfo.deltoCustNumber));
			}
		}
		if (fileNameForExport != null) {
			props.setProperty("filenameforexport", fileNameForExport);
		}
		return props;
	}
}
