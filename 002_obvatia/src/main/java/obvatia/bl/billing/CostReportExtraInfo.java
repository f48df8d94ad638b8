/*
 * Persistent record linking an InvoiceLineProduct to a standard quantity for one week of one year,
 * stored through plain setters.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class CostReportExtraInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private InvoiceLineProduct invoiceLine;
	private double standardQuantity;
	private int week;
	private int year;

	public CostReportExtraInfo() {
	}

	/**
	 * Builds the record with a known id, which goes to the PersistentObject constructor; the other
	 * fields stay 0 or null until set.
	 */
	public CostReportExtraInfo(long id) {
		super(id);
	}

	public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public double getStandardQuantity() {
		return standardQuantity;
	}

	public void setStandardQuantity(double standardQuantity) {
		this.standardQuantity = standardQuantity;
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
}
