/*
 * Describes a sort box as a persistent object: its number, status, sort string, volume and
 * workstation, the batch it belongs to, and the customer, route, stop and delivery date it is tied
 * to. Values go in and come out through plain setters and getters, with no checks.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;

public class CGPSortBox extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int boxNumber;
	private CGPBatch cgpBatch;
	private Customer customer;
	/**
	 * The customer number and route number are kept apart from the Customer and Route objects;
	 * setting one side never updates the other, so a caller that changes the customer or route
	 * must set the matching number too.
	 */
	private long customerNumber;
	private java.sql.Date deliveryDate;
	private Route route;
	private int routeNumber;
	private String sortString;
	private int status;
	private int stopNumber;
	/**
	 * Single-precision float, which holds only about seven significant digits, so large or finely
	 * fractional volumes are rounded when stored.
	 */
	private float volume;
	private Workstation workstation;

	public CGPSortBox() {
	}

	public CGPSortBox(long id) {
		super(id);
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public CGPBatch getCgpBatch() {
		return cgpBatch;
	}

	public void setCgpBatch(CGPBatch cgpBatch) {
		this.cgpBatch = cgpBatch;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getSortString() {
		return sortString;
	}

	public void setSortString(String sortString) {
		this.sortString = sortString;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
