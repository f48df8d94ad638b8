/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;

/** The merchant's credentials sent with each call. */
public class UeSecurityToken {

	private String sourceKey, clientIP;
	private UeHash pinHash;

	public void setSourceKey(String sourceKey) {
		this.sourceKey = sourceKey;
	}

	public void setPinHash(UeHash pinHash) {
		this.pinHash = pinHash;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
}
