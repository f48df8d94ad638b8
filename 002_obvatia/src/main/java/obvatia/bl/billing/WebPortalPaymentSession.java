/*
 * A web portal payment session for a customer and a web user: the amount paid, an open credit
 * amount, a surcharge, a reference, a start timestamp, a lookup key and the lines that spread the
 * payment over AR transactions. Each field is a plain value, and no total is checked against the
 * lines here.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;

public class WebPortalPaymentSession extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private Customer customer;
	/**
	 * Stored as a byte, so values range from -128 to 127; this class gives them no meaning, and
	 * the same holds for processOpenCredits.
	 */
	private byte environment;
	/**
	 * Null until setLines is called, and the setter keeps the caller's list rather than a copy.
	 */
	private ArrayList<WebPortalPaymentSessLine> lines;
	private double openCreditAmount;
	/**
	 * Amount, open credit amount and surcharge are set one by one; none is derived from another
	 * here.
	 */
	private double paymentSurcharge;
	private byte processOpenCredits;
	private String reference;
	private java.sql.Timestamp startTimestamp;
	private long transactionLookupKey;
	private WEBUser webUser;

	public WebPortalPaymentSession() {
	}

	public WebPortalPaymentSession(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public byte getEnvironment() {
		return environment;
	}

	public void setEnvironment(byte environment) {
		this.environment = environment;
	}

	public ArrayList<WebPortalPaymentSessLine> getLines() {
		return lines;
	}

	public void setLines(ArrayList<WebPortalPaymentSessLine> lines) {
		this.lines = lines;
	}

	public double getOpenCreditAmount() {
		return openCreditAmount;
	}

	public void setOpenCreditAmount(double openCreditAmount) {
		this.openCreditAmount = openCreditAmount;
	}

	public double getPaymentSurcharge() {
		return paymentSurcharge;
	}

	public void setPaymentSurcharge(double paymentSurcharge) {
		this.paymentSurcharge = paymentSurcharge;
	}

	public byte getProcessOpenCredits() {
		return processOpenCredits;
	}

	public void setProcessOpenCredits(byte processOpenCredits) {
		this.processOpenCredits = processOpenCredits;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public java.sql.Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	/**
	 * Accepts any java.util.Date and stores a new Timestamp built from its milliseconds; null
	 * clears the value.
	 */
	public void setStartTimestamp(Date startTimestamp) {
		this.startTimestamp = startTimestamp == null ? null : new java.sql.Timestamp(startTimestamp.getTime());
	}

	public long getTransactionLookupKey() {
		return transactionLookupKey;
	}

	public void setTransactionLookupKey(long transactionLookupKey) {
		this.transactionLookupKey = transactionLookupKey;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
