/*
 * A customer's charge with a reason code, price and start date, plus a one-character flag that
 * starts as a blank.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;

public class CustomerPrepCharge extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private char dbFlag = ' ';
	private double price;
	private ReasonCode reasonCode;
	private Date startDate;

	public CustomerPrepCharge() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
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

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Copies the time into a new java.sql.Date, so later changes to the caller's date don't reach
	 * this field; null stays null.
	 */
	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	/** the customer that the charge is of */
	public void setParentPriceObject(PersistentObject parentPriceObject) {
		// Stores the parent as the customer, so getCustomer returns it; a parent that is not a
		// Customer throws ClassCastException.
		this.customer = (Customer) parentPriceObject;
	}
}
