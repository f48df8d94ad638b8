/*
 * Serializable line of a multi-read outscan batch: a quantity together with the delivery date,
 * route, customer, department and wearer it belongs to. Route, customer and department each appear
 * both as a numeric ID and as display text, so the IDs can serve for grouping or lookups while the
 * text is shown; nothing here keeps the two halves of a pair consistent. Numeric fields start at
 * zero, and text and date fields start as null.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Date;

public class MultiReadOutscanBatchContentsLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private String customerName;
	/**
	 * Delivery date as a java.util.Date; it is null when none was set.
	 */
	private Date deliveryDate;
	private String departmentDescription;
	private long departmentID;
	private long quantity;
	private String routeDescription;
	private long routeID;
	/**
	 * Route number is text held beside the numeric route ID, so it may contain characters other
	 * than digits.
	 */
	private String routeNumber;
	private String wearerName;

	public MultiReadOutscanBatchContentsLine() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public long getQuantity() {
		return quantity;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public long getRouteID() {
		return routeID;
	}

	public String getRouteNumber() {
		return routeNumber;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}
}
