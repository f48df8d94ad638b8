package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * One step of a price index: from its start date on, the prices of each price type rise by the
 * percentage given for that type (see {@link PriceIndex#PRICE_TYPES}).
 */
public class PriceIndexHistory extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private PriceIndex priceIndex;
	private java.sql.Date startDate;
	private double[] percentages = new double[PriceIndex.PRICE_TYPES];
	private char dbFlag = ' ';

	public PriceIndexHistory() {
	}

	public PriceIndex getPriceIndex() {
		return priceIndex;
	}

	public void setPriceIndex(PriceIndex priceIndex) {
		this.priceIndex = priceIndex;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	/** @param priceType 1 to {@link PriceIndex#PRICE_TYPES} */
	public double getPercentage(int priceType) {
		return percentages[priceType - 1];
	}

	public void setPercentage(int priceType, double percentage) {
		percentages[priceType - 1] = percentage;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
