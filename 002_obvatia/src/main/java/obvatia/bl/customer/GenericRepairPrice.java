/*
 * Holds one repair price: GenericPrice's price plus a separate pricePerMinute double, 0.0 until
 * set, which nothing in this class combines with the price.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;

public class GenericRepairPrice extends GenericPrice implements IPOChild {

	private static final long serialVersionUID = 1L;

	private double pricePerMinute;

	public GenericRepairPrice(long id) {
		super(id);
	}

	public GenericRepairPrice() {
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}
}
