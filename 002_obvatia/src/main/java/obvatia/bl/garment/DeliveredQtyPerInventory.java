/*
 * Carries one delivered-quantity line per wearer inventory. It holds the wearer, employment
 * sequence and department, the product with its size and next size, the invoice category and
 * quantity, the last delivered quantity and date, a delivered quantity, and a user id and
 * timestamp. It implements IPOChild and Serializable directly rather than extending
 * PersistentObject, so its only id field is wearerInventoryID. Each field has a plain getter and
 * setter.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.IPOChild;

public class DeliveredQtyPerInventory implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space, the same default as the price classes in this package.
	 */
	private char dbFlag = ' ';
	private long wearerInventoryID;
	private long wearerNumber;
	private String wearerName;
	private int employmentSequence;
	private String department;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String invoiceCategory;
	/**
	 * quantity is a primitive int that defaults to 0, while lastDeliveredQty and deliveredQty are
	 * Integer and can be null to mark no value, which differs from 0. Callers that unbox them must
	 * check for null first or they get a NullPointerException.
	 */
	private int quantity;
	private String nextSizeCode;
	private Integer lastDeliveredQty;
	/**
	 * This is typed as java.sql.Date directly, so no conversion is done on set or get.
	 */
	private Date lastDeliveryDate;
	private Integer deliveredQty;
	/**
	 * systemUserID and timestamp are stored as given; nothing in this class sets them
	 * automatically.
	 */
	private long systemUserID;
	private Timestamp timestamp;

	public DeliveredQtyPerInventory() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public long getWearerInventoryID() {
		return wearerInventoryID;
	}

	public void setWearerInventoryID(long wearerInventoryID) {
		this.wearerInventoryID = wearerInventoryID;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public int getEmploymentSequence() {
		return employmentSequence;
	}

	public void setEmploymentSequence(int employmentSequence) {
		this.employmentSequence = employmentSequence;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(String invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getNextSizeCode() {
		return nextSizeCode;
	}

	public void setNextSizeCode(String nextSizeCode) {
		this.nextSizeCode = nextSizeCode;
	}

	public Integer getLastDeliveredQty() {
		return lastDeliveredQty;
	}

	public void setLastDeliveredQty(Integer lastDeliveredQty) {
		this.lastDeliveredQty = lastDeliveredQty;
	}

	public Date getLastDeliveryDate() {
		return lastDeliveryDate;
	}

	public void setLastDeliveryDate(Date lastDeliveryDate) {
		this.lastDeliveryDate = lastDeliveryDate;
	}

	public Integer getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(Integer deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
