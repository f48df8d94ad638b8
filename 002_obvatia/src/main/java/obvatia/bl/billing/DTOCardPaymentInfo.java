/*
 * Serializable carrier of five card-payment figures: minimum pay amount, surcharge, total, payment
 * discount and open credits. They are filled through setters and start at 0.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class DTOCardPaymentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private double minPayAmount;
	private double surcharge;
	private double totalAmount;
	private double paymentDiscount;
	private double openCredits;

	public DTOCardPaymentInfo() {
	}

	public void setMinPayAmount(double minPayAmount) {
		this.minPayAmount = minPayAmount;
	}

	public void setSurcharge(double surcharge) {
		this.surcharge = surcharge;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	/**
	 * No sum is formed here; the total, surcharge and discount are each stored as given.
	 */
	public void setOpenCredits(double openCredits) {
		this.openCredits = openCredits;
	}
}
