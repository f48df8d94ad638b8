/*
 * Serializable holder of one month number, set only by the constructor; the no-argument
 * constructor leaves it zero.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerMonth implements Serializable {

	private static final long serialVersionUID = 1L;

	private int month;

	public CustomerMonth() {
	}

	public CustomerMonth(int month) {
		this.month = month;
	}

	public int getMonth() {
		return month;
	}
}
