/*
 * One line of a web portal payment session: an amount and a payment discount amount against an AR
 * transaction, with a database flag as an IPOChild.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WebPortalPaymentSessLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private double amount;
	private ARTransaction arTransation;
	/**
	 * Starts as a blank space; what each flag value means is decided outside this class.
	 */
	private char dbFlag = ' ';
	private double paymentDiscountAmount;
	/**
	 * Back reference to the owning session; setting it does not add the line to that session's
	 * list of lines.
	 */
	private WebPortalPaymentSession webPortalPaymentSession;

	public WebPortalPaymentSessLine() {
	}

	public WebPortalPaymentSessLine(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public ARTransaction getArTransation() {
		return arTransation;
	}

	public void setArTransation(ARTransaction arTransation) {
		this.arTransation = arTransation;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getPaymentDiscountAmount() {
		return paymentDiscountAmount;
	}

	public void setPaymentDiscountAmount(double paymentDiscountAmount) {
		this.paymentDiscountAmount = paymentDiscountAmount;
	}

	public WebPortalPaymentSession getWebPortalPaymentSession() {
		return webPortalPaymentSession;
	}

	public void setWebPortalPaymentSession(WebPortalPaymentSession webPortalPaymentSession) {
		this.webPortalPaymentSession = webPortalPaymentSession;
	}
}
