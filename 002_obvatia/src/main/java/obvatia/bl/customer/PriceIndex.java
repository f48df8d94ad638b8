package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Price Index of the customer domain, as its callers use it.
 */
public class PriceIndex extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<PriceIndexHistory> allPriceIndexHistory;

	public PriceIndex(long id) {
		super(id);
	}

	public ArrayList<PriceIndexHistory> getAllPriceIndexHistory() {
		return allPriceIndexHistory;
	}

	public void setAllPriceIndexHistory(ArrayList<PriceIndexHistory> allPriceIndexHistory) {
		this.allPriceIndexHistory = allPriceIndexHistory;
	}
}
