package obvatia.bl.billing;

import java.io.Serializable;
import java.util.Date;

/**
 * Finance Charge of the billing domain, as its callers use it.
 */
public class FinanceCharge implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amountDue;
	private java.sql.Date dateProcessed;
	private double percentage;

	public FinanceCharge() {
	}

	public double getAmountDue() {
		return amountDue;
	}

	public void setDateProcessed(Date dateProcessed) {
		this.dateProcessed = dateProcessed == null ? null : new java.sql.Date(dateProcessed.getTime());
	}

	public double getPercentage() {
		return percentage;
	}
}
