/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;

import java.math.BigInteger;

/** The gateway's answer to a transaction. */
public class TransactionResponse {

	private String resultCode;
	private String result;
	private String error;

	static TransactionResponse declined() {
		TransactionResponse r = new TransactionResponse();
		r.resultCode = "D";
		r.result = "Declined";
		r.error = "No payment gateway here (stand-in)";
		return r;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public BigInteger getRefNum() {
		return null;
	}

	public String getAuthCode() {
		return null;
	}
}
