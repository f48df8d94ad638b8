package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Price Index History of the customer domain, as its callers use it.
 */
public class PriceIndexHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private PriceIndex priceIndex;

	public PriceIndexHistory() {
	}

	public void setPriceIndex(PriceIndex priceIndex) {
		this.priceIndex = priceIndex;
	}
}
