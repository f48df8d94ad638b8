/*
 * Persistent consignment note: a numbered note for a customer's department and delivery point on a
 * delivery date, tied to a route and stop number and a business unit. It carries separate EDI,
 * e-mail and general status codes and an external order reference. The accessors read and write
 * their fields directly. dayNumber, week and year have no setter here, so on an instance built in
 * this class they stay 0.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;

public class ConsignmentNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Customer customer;
	private int dayNumber;
	private java.sql.Date deliveryDate;
	private DeliveryPoint deliveryPoint;
	private Department department;
	/**
	 * ediStatus, emailStatus and status are bare int codes; nothing in this class restricts their
	 * values.
	 */
	private int ediStatus;
	private int emailStatus;
	private String externalOrder;
	/**
	 * noteNumber is kept apart from the persistence identifier that the long constructor takes,
	 * and no code here ties the two together.
	 */
	private long noteNumber;
	private Route route;
	private int status;
	private int stopNumber;
	private int week;
	private int year;

	public ConsignmentNote() {
	}

	/**
	 * Hands the record identifier to PersistentObject; the other fields keep their defaults.
	 */
	public ConsignmentNote(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public int getEdiStatus() {
		return ediStatus;
	}

	public void setEdiStatus(int ediStatus) {
		this.ediStatus = ediStatus;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public String getExternalOrder() {
		return externalOrder;
	}

	public void setExternalOrder(String externalOrder) {
		this.externalOrder = externalOrder;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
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

	public int getWeek() {
		return week;
	}

	public int getYear() {
		return year;
	}
}
