/*
 * Holds a price with a start date, a one-character database flag and a reference to its parent
 * price object, serving as both an IPOPrice and an IPOChild.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class DefaultWearerInvPrice extends PersistentObject implements IPOPrice, IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private double price;
	private Date startDate;

	public DefaultWearerInvPrice() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Accepts any java.util.Date but returns a java.sql.Date. Null and java.sql.Date values come
	 * back as the same reference, and any other Date is copied by its milliseconds, so a Date with
	 * getTime 1000 returns a new java.sql.Date(1000).
	 */
	public java.sql.Date getStartDate() {
		return startDate == null || startDate instanceof java.sql.Date ? (java.sql.Date) startDate
				: new java.sql.Date(startDate.getTime());
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	private PersistentObject parentPriceObject;

	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.parentPriceObject = parentPriceObject;
	}

	public PersistentObject getParentPriceObject() {
		return parentPriceObject;
	}
}
