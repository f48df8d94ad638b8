/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;

/** The gateway's environment. */
public class SystemInfo {

	public String getEnvironment() {
		return "stand-in";
	}

	public String getApiVersion() {
		return "";
	}

	public String getDatacenter() {
		return "localhost";
	}
}
