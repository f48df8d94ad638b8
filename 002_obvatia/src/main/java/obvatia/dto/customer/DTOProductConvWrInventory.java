/*
 * Carries one inventory row that links a wearer to the wearer's customer. It holds the row ID,
 * fixed at construction, the customer's ID, number and name, and the wearer's number, name and
 * employment sequence number, all filled through setters.
 */
package obvatia.dto.customer;

import java.io.Serializable;

public class DTOProductConvWrInventory implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerId;
	private String customerName;
	private long customerNumber;
	/**
	 * Set only by the constructor; with no setter, a DTO's ID cannot change after creation.
	 */
	private long id;
	/**
	 * Defaults to 0 until set, as do the other numeric fields.
	 */
	private int wearerEmploymentSequenceNumber;
	private String wearerName;
	private long wearerNumber;

	public DTOProductConvWrInventory(long id) {
		this.id = id;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public long getID() {
		return id;
	}

	public int getWearerEmploymentSequenceNumber() {
		return wearerEmploymentSequenceNumber;
	}

	public void setWearerEmploymentSequenceNumber(int wearerEmploymentSequenceNumber) {
		this.wearerEmploymentSequenceNumber = wearerEmploymentSequenceNumber;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}
}
