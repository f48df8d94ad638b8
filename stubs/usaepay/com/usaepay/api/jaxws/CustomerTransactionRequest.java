/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;

/** A charge on a stored gateway customer. */
public class CustomerTransactionRequest {

	private TransactionDetail details;
	private LineItemArray lineItems;
	private String clientIP, software, command;
	private boolean ignoreDuplicate;

	public void setDetails(TransactionDetail details) {
		this.details = details;
	}

	public void setLineItems(LineItemArray lineItems) {
		this.lineItems = lineItems;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setSoftware(String software) {
		this.software = software;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setIgnoreDuplicate(boolean ignoreDuplicate) {
		this.ignoreDuplicate = ignoreDuplicate;
	}
}
