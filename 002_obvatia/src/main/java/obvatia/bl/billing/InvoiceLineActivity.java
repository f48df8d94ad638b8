/*
 * Holds one activity record of an invoice line: an amount and billed quantity tagged with a cost
 * center, a processing business unit and a week and year. It points back to its InvoiceLine
 * through setInvoiceLine, which changes only this field, so the line's own activity list must be
 * kept up to date separately.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceLineActivity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private double billedQty;
	private CostCenter costCenter;
	private InvoiceLine invoiceLine;
	private BusinessUnit processingBusinessUnit;
	/**
	 * Week and year are independent ints; nothing here checks their range or that together they
	 * form a valid week.
	 */
	private int week;
	private int year;

	public InvoiceLineActivity() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(double billedQty) {
		this.billedQty = billedQty;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}
}
