/*
 * Ties a month number to a customer. Unlike the other child records here it extends no
 * PersistentObject, so it has no ID of its own.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.IPOChild;

public class VisitingMonth implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private char dbFlag = ' ';
	/**
	 * Kept as given, with no range check.
	 */
	private int month;

	public VisitingMonth() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}
}
