/*
 * Links a Customer to a work order reference with an expected completion date and a dbFlag that
 * starts as a space.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class WorkOrderReferenceCustomer extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private char dbFlag = ' ';
	/**
	 * A java.sql.Date stored exactly as passed, with no copy, unlike the converting setters on
	 * WorkOrderLine.
	 */
	private Date expectedCompleteDate;

	public WorkOrderReferenceCustomer() {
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

	public Date getExpectedCompleteDate() {
		return expectedCompleteDate;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setExpectedCompleteDate(Date expectedCompleteDate) {
		this.expectedCompleteDate = expectedCompleteDate;
	}
}
