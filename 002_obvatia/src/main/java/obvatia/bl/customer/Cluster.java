/*
 * Persistent cluster record with a code and description, an active flag read through IPOActive, a
 * financial-cluster flag, an int for the start of its financial year and an invoice frequency, all
 * through plain accessors.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;

public class Cluster extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	/**
	 * False by default, so a new Cluster counts as inactive until setActive(true).
	 */
	private boolean active;
	private String code;
	private String description;
	private boolean financialCluster;
	/**
	 * Kept as a plain int with no range check; 0 until set.
	 */
	private int financialYearStart;
	/**
	 * Held as a reference to the InvoiceFrequency object, not as its id; null when none is set.
	 */
	private InvoiceFrequency invoiceFrequency;

	public Cluster() {
	}

	public Cluster(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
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

	public boolean isFinancialCluster() {
		return financialCluster;
	}

	public int getFinancialYearStart() {
		return financialYearStart;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setFinancialCluster(boolean financialCluster) {
		this.financialCluster = financialCluster;
	}

	public void setFinancialYearStart(int financialYearStart) {
		this.financialYearStart = financialYearStart;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}
}
