/*
 * Describes one customer linked to a contract purchase order: the product, a start and end date,
 * the invoiced amount, and the user and timestamp of the last change. It implements IPOChild
 * alongside Serializable. Its id is fixed at construction because no setter exists for it.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.IPOChild;

public class DTOContractPurchaseOrderCustomers implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private String customerName;
	private long customerNumber;
	/**
	 * Defaults to a single space until a caller sets another flag character.
	 */
	private char dbFlag = ' ';
	private Date endDate;
	private long id;
	private double invoicedAmount;
	private String productCode;
	private String productDesc;
	private Date startDate;
	private long systemUserID;
	private Timestamp timestamp;

	public DTOContractPurchaseOrderCustomers(long id) {
		this.id = id;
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

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Accepts any java.util.Date and stores a new java.sql.Date with the same millisecond value,
	 * so later changes to the caller's object do not reach this field; null is kept as null.
	 */
	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public long getID() {
		return id;
	}

	public double getInvoicedAmount() {
		return invoicedAmount;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Converts the same way as the end date setter.
	 */
	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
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
