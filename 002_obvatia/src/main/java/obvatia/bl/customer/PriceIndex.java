package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class PriceIndex extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** the price types an index step gives a percentage for: 1 wash ... 10 special size charge */
	public static final int PRICE_TYPES = 10;

	private String code;
	private String description;

	private ArrayList<PriceIndexHistory> allPriceIndexHistory;

	public PriceIndex() {
	}

	public PriceIndex(long id) {
		super(id);
	}

	public ArrayList<PriceIndexHistory> getAllPriceIndexHistory() {
		return allPriceIndexHistory;
	}

	public void setAllPriceIndexHistory(ArrayList<PriceIndexHistory> allPriceIndexHistory) {
		this.allPriceIndexHistory = allPriceIndexHistory;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the step in force on the date: the one with the latest start date not after it, null
	 *         when none has started (steps flagged deleted are left out)
	 */
	public PriceIndexHistory getActualHistory(java.sql.Date date) {
		PriceIndexHistory actual = null;
		if (allPriceIndexHistory != null) {
			for (PriceIndexHistory pih : allPriceIndexHistory) {
				if (pih.getDbFlag() != 'D' && pih.getStartDate() != null && !pih.getStartDate().after(date)
						&& (actual == null || pih.getStartDate().after(actual.getStartDate()))) {
					actual = pih;
				}
			}
		}
		return actual;
	}

	/** @return the percentage of the price type in force on the date, 0 when no step has started */
	public double getActualPercentage(int priceType, java.sql.Date date) {
		PriceIndexHistory actual = getActualHistory(date);
		return actual == null ? 0 : actual.getPercentage(priceType);
	}
}
