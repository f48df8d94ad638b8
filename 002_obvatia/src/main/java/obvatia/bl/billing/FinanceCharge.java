/*
 * A serializable holder of one finance charge: an ID, the amount due, a percentage and a processed
 * date, set and read through plain accessors with no checks on the values.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.Date;

public class FinanceCharge implements Serializable {

	private static final long serialVersionUID = 1L;

	private long financeChargeID;
	private double amountDue;
	private java.sql.Date dateProcessed;
	private double percentage;

	public FinanceCharge() {
	}

	public long getFinanceChargeID() {
		return financeChargeID;
	}

	public void setFinanceChargeID(long financeChargeID) {
		this.financeChargeID = financeChargeID;
	}

	public void setAmountDue(double amountDue) {
		this.amountDue = amountDue;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public double getAmountDue() {
		return amountDue;
	}

	public void setDateProcessed(Date dateProcessed) {
		// Copies the instant into a new java.sql.Date, so a later change to the caller's Date does
		// not reach this field; null stays null.
		this.dateProcessed = dateProcessed == null ? null : new java.sql.Date(dateProcessed.getTime());
	}

	public double getPercentage() {
		return percentage;
	}
}
