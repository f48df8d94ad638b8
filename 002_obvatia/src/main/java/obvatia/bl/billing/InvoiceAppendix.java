/*
 * Persistent invoice appendix with a code, description, report name and report type, linked to an
 * InvoiceAppendixDefinition; every field has a getter and a setter.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceAppendix extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * The appendix keeps its own invoiceAppendixType and reportName next to this link; nothing
	 * here copies them from the definition, so the two can differ unless the caller copies them.
	 */
	private InvoiceAppendixDefinition invoiceAppendixDefinition;
	private int invoiceAppendixType;
	private String reportName;
	/**
	 * Plain ints with no range check; 0 is the value before any setter runs.
	 */
	private int reportType;

	public InvoiceAppendix() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public InvoiceAppendixDefinition getInvoiceAppendixDefinition() {
		return invoiceAppendixDefinition;
	}

	public void setInvoiceAppendixDefinition(InvoiceAppendixDefinition invoiceAppendixDefinition) {
		this.invoiceAppendixDefinition = invoiceAppendixDefinition;
	}

	public int getInvoiceAppendixType() {
		return invoiceAppendixType;
	}

	public void setInvoiceAppendixType(int invoiceAppendixType) {
		this.invoiceAppendixType = invoiceAppendixType;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}
}
