/*
 * Records one invoice that used a contract purchase order: the customer, invoice number, status,
 * date and value, plus the last user and timestamp. All fields start at Java defaults (0 or null)
 * because the constructor sets nothing.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

public class DTOContractPurchaseOrderUsage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerName;
	private long customerNumber;
	private Date invoiceDate;
	private long invoiceNumber;
	private long invoiceStatus;
	private long systemUserID;
	private Timestamp timestamp;
	private double value;

	public DTOContractPurchaseOrderUsage() {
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

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	/**
	 * Copies the value into a new java.sql.Date built from its milliseconds, so the caller's
	 * mutable java.util.Date can be reused afterward; the getter returns the stored instance
	 * itself, so changes made through it change this object.
	 */
	public void setInvoiceDate(java.util.Date invoiceDate) {
		this.invoiceDate = invoiceDate == null ? null : new Date(invoiceDate.getTime());
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public long getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(long invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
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

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
