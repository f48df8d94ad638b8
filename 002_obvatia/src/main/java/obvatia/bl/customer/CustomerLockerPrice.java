/*
 * Holds one locker price as a bean: its amount, price type, start date, the persistent object
 * whose prices it belongs to, and a one-character database flag that starts blank. Only the start
 * date setter does more than assign.
 */
package obvatia.bl.customer;

import java.sql.Date;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A locker price of a customer (rent price type 1, service price type 2).
 */
public class CustomerLockerPrice extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private double price;
	private int pricetype;
	private Date startDate;

	public CustomerLockerPrice() {
	}

	public CustomerLockerPrice(long id) {
		super(id);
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

	public int getPricetype() {
		return pricetype;
	}

	public void setPricetype(int pricetype) {
		this.pricetype = pricetype;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Takes any java.util.Date, a timestamp included, and keeps a new java.sql.Date of the same
	 * milliseconds, so later changes to the caller's object do not reach this price; null stays
	 * null.
	 */
	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	private PersistentObject parentPriceObject;

	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.parentPriceObject = parentPriceObject;
	}

	public PersistentObject getParentPriceObject() {
		return parentPriceObject;
	}
}
