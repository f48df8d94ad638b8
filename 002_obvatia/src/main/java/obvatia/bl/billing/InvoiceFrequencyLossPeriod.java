/*
 * Holds one loss period of an invoice frequency: the frequency itself, a year, a period number,
 * and a cut-off date and an end date. Each date setter takes any java.util.Date and stores it as a
 * java.sql.Date.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class InvoiceFrequencyLossPeriod extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private java.sql.Date cutOffDate;
	private java.sql.Date endDate;
	private InvoiceFrequency invoiceFrequency;
	private int period;
	private int year;

	public InvoiceFrequencyLossPeriod() {
	}

	public java.sql.Date getCutOffDate() {
		return cutOffDate;
	}

	/**
	 * A null date stays null; any other date is rebuilt from its milliseconds, so later changes to
	 * the caller's object do not reach this field.
	 */
	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate == null ? null : new java.sql.Date(cutOffDate.getTime());
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
