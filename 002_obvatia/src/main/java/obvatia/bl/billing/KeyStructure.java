package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Key Structure of the billing domain, as its callers use it.
 */
public class KeyStructure implements Serializable {

	private static final long serialVersionUID = 1L;

	private String budget;
	private double price;

	public KeyStructure() {
	}

	public String getBudget() {
		return budget;
	}

	public double getPrice() {
		return price;
	}
}
