/*
 * Persistent child record naming the GeneralPriceList a MarketSegment uses for one price type from
 * a start date on, with a dbFlag that starts as a space. Only the id constructor exists, and all
 * values are stored as given.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class PriceListPerMarketSegment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private int priceType;
	private MarketSegment marketSegment;
	private GeneralPriceList generalPriceList;
	/**
	 * Kept as the java.sql.Date reference passed in; nothing here checks for null or orders
	 * several entries by date.
	 */
	private java.sql.Date startDate;

	public PriceListPerMarketSegment(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}
}
