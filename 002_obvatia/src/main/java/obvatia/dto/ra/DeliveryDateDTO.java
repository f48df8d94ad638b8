/*
 * Records a delivery for one customer, wearer employment, product and size definition, with a date
 * and a delivered quantity. Every field has a getter and a setter.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class DeliveryDateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long wearerEmploymentID;
	private long productID;
	private long sizeDefinitionID;
	/**
	 * deliveryDate is a long whose unit this class does not fix, and it reads 0 until set.
	 */
	private long deliveryDate;
	/**
	 * deliveredQty accepts any int, including zero or negative values, because nothing here checks
	 * it.
	 */
	private int deliveredQty;

	public DeliveryDateDTO() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getWearerEmploymentID() {
		return wearerEmploymentID;
	}

	public void setWearerEmploymentID(long wearerEmploymentID) {
		this.wearerEmploymentID = wearerEmploymentID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
