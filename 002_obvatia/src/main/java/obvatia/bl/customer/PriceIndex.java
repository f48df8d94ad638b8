package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Price Index of the customer domain, as its callers use it.
 */
public class PriceIndex extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PriceIndexHistory allPriceIndexHistory;

	public PriceIndex(long id) {
		super(id);
	}

	public PriceIndexHistory getAllPriceIndexHistory() {
		return allPriceIndexHistory;
	}
}
