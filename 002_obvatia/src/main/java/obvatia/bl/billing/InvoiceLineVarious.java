/*
 * Extends the invoice line for lines without a product: a percentage with the base amount it
 * applies to, minimum and maximum amounts, a special charge, and a transaction date and type.
 * InvoiceManualMaintenance builds its special charge, minimum amount and tax lines from this
 * class.
 */
package obvatia.bl.billing;

import java.util.Date;

public class InvoiceLineVarious extends InvoiceLine {

	private static final long serialVersionUID = 1L;

	private double maximumAmount;
	private double minimumAmount;
	/**
	 * The base the percentage applies to in getVirtualInvoiceHeader: lines of 200 and 50 that
	 * carry the charge give 250, and a percentage of 5 then sets the line's amount to 12.5.
	 */
	private double overAmount;
	private double percentage;
	private SpecialCharge specialCharge;
	private java.sql.Date transactionDate;
	private int transactionType;

	public InvoiceLineVarious() {
	}

	public InvoiceLineVarious(long id) {
		super(id);
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public double getOverAmount() {
		return overAmount;
	}

	public void setOverAmount(double overAmount) {
		this.overAmount = overAmount;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}

	public java.sql.Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate == null ? null : new java.sql.Date(transactionDate.getTime());
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}
}
