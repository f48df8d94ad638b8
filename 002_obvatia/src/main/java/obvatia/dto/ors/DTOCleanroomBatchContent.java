/*
 * Holds one row of a cleanroom batch listing as a serializable bean of customer, consumption
 * point, department, product, size, route and date values, filled field by field through setters
 * after the no-argument constructor. Six values (consPointName, consPointNo, departmentID,
 * minSterilizationDate, productDescription and productID) can be set but have no getter in this
 * class. DTOCleanroomBatchDetails overrides all six setters and keeps its own copies of those
 * values, so on a details instance the inherited fields stay at their defaults.
 */
package obvatia.dto.ors;

import java.io.Serializable;
import java.util.Date;

public class DTOCleanroomBatchContent implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize into this class.
	 */
	private static final long serialVersionUID = 1L;

	private long consPointID;
	private String consPointName;
	private long consPointNo;
	private String customerContainer;
	private long customerID;
	private String customerName;
	private long customerNumber;
	/**
	 * Kept as java.sql.Date, while minSterilizationDate keeps a plain java.util.Date.
	 */
	private java.sql.Date deliveryDate;
	private long departmentID;
	private String departmentName;
	private long departmentNo;
	private String finishingMethodCode;
	private long id;
	private Date minSterilizationDate;
	private String productCode;
	private String productDescription;
	private long productID;
	private int quantity;
	private int routeNumber;
	private String sizeCode;

	public DTOCleanroomBatchContent() {
	}

	public long getConsPointID() {
		return consPointID;
	}

	public void setConsPointID(long consPointID) {
		this.consPointID = consPointID;
	}

	public void setConsPointName(String consPointName) {
		this.consPointName = consPointName;
	}

	public void setConsPointNo(long consPointNo) {
		this.consPointNo = consPointNo;
	}

	public String getCustomerContainer() {
		return customerContainer;
	}

	public void setCustomerContainer(String customerContainer) {
		this.customerContainer = customerContainer;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * Accepts any java.util.Date and stores a new java.sql.Date built from its millisecond value,
	 * so later changes to the caller's object do not reach this field; a null argument leaves the
	 * field null. For example, a Date holding 1,000,000 ms becomes a java.sql.Date holding the
	 * same 1,000,000 ms.
	 */
	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public long getDepartmentNo() {
		return departmentNo;
	}

	public void setDepartmentNo(long departmentNo) {
		this.departmentNo = departmentNo;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setMinSterilizationDate(Date minSterilizationDate) {
		this.minSterilizationDate = minSterilizationDate;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
}
