/*
 * Holds a customer's price for one label type from a start date on, as an IPOPrice whose parent
 * price object is the customer.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

public class CustomerLabelLayoutPrice extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private int labelType;
	private Customer parentPriceObject;
	private double price;
	private Date startDate;

	public CustomerLabelLayoutPrice() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public void setParentPriceObject(Customer parentPriceObject) {
		this.parentPriceObject = parentPriceObject;
	}

	public Customer getParentPriceObject() {
		return parentPriceObject;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Accepts any java.util.Date and copies its millisecond value into a new java.sql.Date, so
	 * later changes to the caller's object do not reach this field; null stays null.
	 */
	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	/** The parent of a label layout price is always a customer. */
	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.parentPriceObject = (Customer) parentPriceObject;
	}
}
