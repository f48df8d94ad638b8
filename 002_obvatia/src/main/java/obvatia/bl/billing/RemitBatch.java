/*
 * Holds one remit batch as a persistent object: its date, batch number, business unit, route,
 * status, payment type and a computed and a total amount, each read and written through a plain
 * getter and setter pair with no checks between them.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

public class RemitBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private java.sql.Date batchDate;
	private long batchNumber;
	private BusinessUnit businessUnit;
	private double computedAmount;
	private int paymentType;
	private Route route;
	private Status status;
	private double totalAmount;

	public RemitBatch() {
	}

	/**
	 * Sets only the ID through the superclass; the other fields keep their defaults until they are
	 * set.
	 */
	public RemitBatch(long id) {
		super(id);
	}

	public RemitBatch(long id, boolean flag) {
		super(id);
	}

	public java.sql.Date getBatchDate() {
		return batchDate;
	}

	/**
	 * Copies the milliseconds of any java.util.Date into a new java.sql.Date, so a later change to
	 * the caller's object does not reach the batch; null clears the date.
	 */
	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate == null ? null : new java.sql.Date(batchDate.getTime());
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public double getComputedAmount() {
		return computedAmount;
	}

	public void setComputedAmount(double computedAmount) {
		this.computedAmount = computedAmount;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public Route getRoute() {
		return route;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setRoute(Route route) {
		this.route = route;
	}
}
