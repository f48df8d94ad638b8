/*
 * Persistent snapshot of a customer's payment position: the last collected amount and days, plus
 * the oldest open invoice as a long with its amount and date.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class CustomerCreditHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double lastCollectedAmount;
	private long lastCollectedDays;
	private long oldestOpenInvoice;
	private double oldestOpenInvoiceAmount;
	private java.sql.Date oldestOpenInvoiceDate;

	/**
	 * The only constructor needs an id, so each instance is built for a known record; the other
	 * fields start at 0 or null.
	 */
	public CustomerCreditHistory(long id) {
		super(id);
	}

	public double getLastCollectedAmount() {
		return lastCollectedAmount;
	}

	public void setLastCollectedAmount(double lastCollectedAmount) {
		this.lastCollectedAmount = lastCollectedAmount;
	}

	public long getLastCollectedDays() {
		return lastCollectedDays;
	}

	public void setLastCollectedDays(long lastCollectedDays) {
		this.lastCollectedDays = lastCollectedDays;
	}

	public long getOldestOpenInvoice() {
		return oldestOpenInvoice;
	}

	public void setOldestOpenInvoice(long oldestOpenInvoice) {
		this.oldestOpenInvoice = oldestOpenInvoice;
	}

	public double getOldestOpenInvoiceAmount() {
		return oldestOpenInvoiceAmount;
	}

	public void setOldestOpenInvoiceAmount(double oldestOpenInvoiceAmount) {
		this.oldestOpenInvoiceAmount = oldestOpenInvoiceAmount;
	}

	public java.sql.Date getOldestOpenInvoiceDate() {
		return oldestOpenInvoiceDate;
	}

	/**
	 * Copies the value into a new java.sql.Date with the same milliseconds; null clears the date,
	 * whereas the numeric fields have no unset value other than 0.
	 */
	public void setOldestOpenInvoiceDate(Date oldestOpenInvoiceDate) {
		this.oldestOpenInvoiceDate = oldestOpenInvoiceDate == null ? null : new java.sql.Date(oldestOpenInvoiceDate.getTime());
	}
}
