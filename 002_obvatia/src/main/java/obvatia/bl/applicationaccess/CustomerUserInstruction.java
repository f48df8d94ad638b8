/*
 * A persistent user instruction tied to one customer, with the screens it shows on, its active and
 * inactive dates, and an end date for automatic messages. As an IUserInstruction it supplies a
 * print header built from the customer.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;

public class CustomerUserInstruction extends PersistentObjectDesc implements IUserInstruction {

	private static final long serialVersionUID = 1L;

	private ArrayList allScreens;
	private Customer customer;
	private Date dateActive;
	/**
	 * Only this date is converted to java.sql.Date; dateActive and endDateAutoMsg keep whatever
	 * java.util.Date they are given.
	 */
	private java.sql.Date dateInactive;
	private Date endDateAutoMsg;

	public CustomerUserInstruction() {
	}

	public ArrayList getAllScreens() {
		return allScreens;
	}

	public void setAllScreens(ArrayList allScreens) {
		this.allScreens = allScreens;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public Date getEndDateAutoMsg() {
		return endDateAutoMsg;
	}

	public void setEndDateAutoMsg(Date endDateAutoMsg) {
		this.endDateAutoMsg = endDateAutoMsg;
	}

	/**
	 * Returns an empty string when no customer is set; otherwise it joins the customer's number
	 * and name with one space, so number 1042 and name Hotel give "1042 Hotel".
	 */
	@Override
	public String getHeaderForPrint() {
		return customer == null ? "" : customer.getNumber() + " " + customer.getName();
	}
}
