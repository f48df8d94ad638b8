package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Plpc Service Costs Price of the customer domain, as its callers use it.
 */
public class PlpcServiceCostsPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int price;

	public PlpcServiceCostsPrice() {
	}

	public int getPrice() {
		return price;
	}
}
