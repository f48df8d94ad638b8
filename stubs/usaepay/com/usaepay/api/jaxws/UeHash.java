/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;

/** The hashed PIN of a security token. */
public class UeHash {

	private String type, seed, hashValue;

	public void setType(String type) {
		this.type = type;
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}

	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}
}
