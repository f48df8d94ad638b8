/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;
/** The amounts and references of a transaction. */
public class TransactionDetail {

	private boolean allowPartialAuth;

	private double amount;

	private String clerk;

	private String comments;

	private String currency;

	private String description;

	private double discount;

	private double duty;

	private String invoice;

	private boolean nonTax;

	private String orderID;

	private String PONum;

	private String sessionID;

	private String shipFromZip;

	private double shipping;

	private double subtotal;

	private String table;

	private double tax;

	private String terminal;

	private double tip;

	public void setAllowPartialAuth(boolean allowPartialAuth) {
		this.allowPartialAuth = allowPartialAuth;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setClerk(String clerk) {
		this.clerk = clerk;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setDuty(double duty) {
		this.duty = duty;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public void setNonTax(boolean nonTax) {
		this.nonTax = nonTax;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setPONum(String PONum) {
		this.PONum = PONum;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setShipFromZip(String shipFromZip) {
		this.shipFromZip = shipFromZip;
	}

	public void setShipping(double shipping) {
		this.shipping = shipping;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	/**
	 * Tax is the only value this stub lets callers read back; the other fields are stored and
	 * never returned, unlike the generated USAePay class, which has a getter for each property.
	 */
	public double getTax() {
		return tax;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public void setTip(double tip) {
		this.tip = tip;
	}
}
