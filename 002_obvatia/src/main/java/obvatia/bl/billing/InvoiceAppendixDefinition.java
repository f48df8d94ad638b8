/*
 * Persistent definition of an invoice appendix: customer code, module, report name, an optional
 * user-defined report, and flags for direct invoices, manual use, other services and residential
 * services. Only the appendix type, report name and user-defined report have setters; the flags
 * are read-only here.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserDefinedReport;

public class InvoiceAppendixDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String customerCode;
	private boolean directInvoice;
	/**
	 * Plain int, 0 until set.
	 */
	private int invoiceAppendixType;
	private boolean manual;
	private String module;
	private boolean otherServices;
	private String reportName;
	private boolean residentialServices;
	/**
	 * Stays null until a user-defined report is set, so callers of the getter must check for null.
	 */
	private UserDefinedReport userDefinedReport;

	public InvoiceAppendixDefinition() {
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public boolean isDirectInvoice() {
		return directInvoice;
	}

	public int getInvoiceAppendixType() {
		return invoiceAppendixType;
	}

	public void setInvoiceAppendixType(int invoiceAppendixType) {
		this.invoiceAppendixType = invoiceAppendixType;
	}

	public boolean isManual() {
		return manual;
	}

	public String getModule() {
		return module;
	}

	public boolean isOtherServices() {
		return otherServices;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public boolean isResidentialServices() {
		return residentialServices;
	}

	public UserDefinedReport getUserDefinedReport() {
		return userDefinedReport;
	}

	public void setUserDefinedReport(UserDefinedReport userDefinedReport) {
		this.userDefinedReport = userDefinedReport;
	}
}
