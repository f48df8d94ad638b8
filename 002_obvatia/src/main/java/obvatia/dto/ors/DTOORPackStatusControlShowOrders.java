/*
 * Holds one order row for display: customer number and name, delivery point, packing note number,
 * delivery date and quantity. Each is stored and returned unchanged through its getter and setter
 * pair.
 */
package obvatia.dto.ors;

import obvatia.bl.PersistentObject;

import java.sql.Date;

/**
 * One order of OR packs of a product: the customer and delivery point it is for, its packing note,
 * delivery date and the quantity ordered.
 */
public class DTOORPackStatusControlShowOrders extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long customerNumber;
	private String customerName;
	private String deliveryPoint;
	private long packingNoteNumber;
	/**
	 * This uses java.sql.Date, not java.util.Date, so the setter accepts only java.sql.Date and
	 * callers holding a java.util.Date must convert it first.
	 */
	private Date deliveryDate;
	/**
	 * Quantity is a primitive int, so an unset quantity reads as 0, and the class accepts
	 * negatives.
	 */
	private int quantity;

	public DTOORPackStatusControlShowOrders() {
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

	public String getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(String deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public long getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(long packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
