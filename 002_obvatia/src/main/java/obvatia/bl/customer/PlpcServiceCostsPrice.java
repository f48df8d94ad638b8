/*
 * Serializable holder of a single price as a double, stored and returned as given with no rounding
 * or check.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class PlpcServiceCostsPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;

	public PlpcServiceCostsPrice() {
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
