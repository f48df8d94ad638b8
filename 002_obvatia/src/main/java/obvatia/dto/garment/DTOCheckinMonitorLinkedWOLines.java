/*
 * Holds one work order line linked to a check-in. It records the work order number, the line ID
 * and emblem ID, the customer's number, name and ranking, the requested and expected delivery
 * dates, the ordered quantity and quantity to prepare, and a printed flag. Each field is set and
 * read through its own accessor, except id, which can only be set. The values are kept as given,
 * with no link between the quantities or between the dates.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.util.Date;

public class DTOCheckinMonitorLinkedWOLines implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerName;
	private long customerNumber;
	/**
	 * A String, so rankings compare as text, not as numbers.
	 */
	private String customerRanking;
	/**
	 * The requested and expected delivery dates are independent: setting one leaves the other null
	 * if it was never set.
	 */
	private Date expDeliveryDate;
	/**
	 * Has a setter only, and stays 0 until set.
	 */
	private long id;
	private boolean printed;
	/**
	 * Not linked to qtyOrdered. An order of 5 with 3 to prepare is stored exactly as 5 and 3, with
	 * no check that one stays within the other.
	 */
	private int qtyOrdered;
	private int qtyToPrepare;
	private Date reqDeliveryDate;
	/**
	 * Kept next to workOrderLineID as its own value. 0 means it was never set.
	 */
	private long workOrderLineEmblemID;
	private long workOrderLineID;
	private long workOrderNumber;

	public DTOCheckinMonitorLinkedWOLines() {
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerRanking(String customerRanking) {
		this.customerRanking = customerRanking;
	}

	public void setExpDeliveryDate(Date expDeliveryDate) {
		this.expDeliveryDate = expDeliveryDate;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public int getQtyOrdered() {
		return qtyOrdered;
	}

	public void setQtyOrdered(int qtyOrdered) {
		this.qtyOrdered = qtyOrdered;
	}

	public int getQtyToPrepare() {
		return qtyToPrepare;
	}

	public void setQtyToPrepare(int qtyToPrepare) {
		this.qtyToPrepare = qtyToPrepare;
	}

	public void setReqDeliveryDate(Date reqDeliveryDate) {
		this.reqDeliveryDate = reqDeliveryDate;
	}

	public long getWorkOrderLineEmblemID() {
		return workOrderLineEmblemID;
	}

	public void setWorkOrderLineEmblemID(long workOrderLineEmblemID) {
		this.workOrderLineEmblemID = workOrderLineEmblemID;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerRanking() {
		return customerRanking;
	}

	public Date getReqDeliveryDate() {
		return reqDeliveryDate;
	}

	public Date getExpDeliveryDate() {
		return expDeliveryDate;
	}

	public boolean isPrinted() {
		return printed;
	}
}
