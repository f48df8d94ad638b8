/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;

import java.util.ArrayList;
import java.util.List;

/** The lines of a transaction. */
public class LineItemArray {

	private final List<LineItem> item = new ArrayList<LineItem>();

	public List<LineItem> getItem() {
		return item;
	}
}
