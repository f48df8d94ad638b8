/*
 * Holds a wash price: GenericPrice plus an int priceType, 0 until set and stored without any range
 * check.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;

public class GenericWashPrice extends GenericPrice implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int priceType;

	public GenericWashPrice() {
	}

	public GenericWashPrice(long id) {
		super(id);
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
}
