/*
 * A plain holder with a getter and setter for each value and no checks. The numbers start at 0 and
 * the texts and date at null until a setter runs, so an unset ID cannot be told from a zero one.
 * Customer, department and route each come as an ID, a number and a text, and each is set on its
 * own.
 */
package obvatia.scan.multiread.view.table;

import java.sql.Date;

/**
 * The customer, department, route and delivery date of the batch that a batch contents table
 * shows, for the outscan panel's delivery note and completeness check.
 */
public class BatchTableRowInfo {

	private long customerID;
	private long customerNumber;
	private String customerName;
	private long departmentID;
	private long departmentNumber;
	private String departmentDescription;
	/**
	 * The route number alone is an int, while the customer and department numbers are longs.
	 */
	private long routeID;
	private int routeNumber;
	private String routeDescription;
	/**
	 * A java.sql.Date, not a java.util.Date; null until setDeliveryDate is called.
	 */
	private Date deliveryDate;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * Keeps the reference as given, so a later change to the passed Date shows through
	 * getDeliveryDate.
	 */
	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
}
