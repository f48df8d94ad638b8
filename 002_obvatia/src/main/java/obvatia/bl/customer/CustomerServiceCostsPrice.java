/*
 * Carries one double price in a serializable object with no ID, links or checks; the price starts
 * at 0.0 until setPrice runs.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerServiceCostsPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;

	public CustomerServiceCostsPrice() {
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
