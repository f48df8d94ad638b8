/*
 * Plain persistent holder for one imported payment. It only stores values, and every change of
 * status or message comes from callers through the setters. Its lines are separate
 * PaymentTransactionDetail records that point back to it.
 */
package obvatia.bl.billing;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;

/**
 * A payment of a customer as it was imported (batch, lock box, reference), waiting to be applied
 * to the invoices of its details or kept as an open credit. Status: 0 new, 1 corrected, 2 error,
 * 3 processed automatically, 4 processed manually; message number: 0 ok, 1 not found, 2 customer,
 * 3 details, 4 sum (the radio groups of PaymentTransactionsTableModel).
 */
public class PaymentTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The whole amount as set; nothing here reduces it.
	 */
	private double amount;
	/**
	 * Long fields such as this one and lockBoxNumber read 0 until they are set.
	 */
	private long batchNumber;
	private BusinessUnit businessUnit;
	private Currency currency;
	private CustomerLink customerLink;
	private Timestamp importTimestamp;
	private long lockBoxNumber;
	/**
	 * Reads 0 until setMessageNumber is called, and the same holds for status.
	 */
	private int messageNumber;
	private String origin;
	/**
	 * A date-only SQL type; setPaymentDate shows how it is filled.
	 */
	private java.sql.Date paymentDate;
	private Timestamp processingTimestamp;
	/**
	 * The ID of the user who processed the payment, kept as a number rather than as a user object.
	 */
	private long processingUserID;
	private String reference;
	private int status;

	public PaymentTransaction() {
	}

	public PaymentTransaction(long id) {
		super(id);
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	/**
	 * Keeps the given Timestamp itself, unlike setPaymentDate, so the caller must not change it
	 * afterwards.
	 */
	public void setProcessingTimestamp(Timestamp processingTimestamp) {
		this.processingTimestamp = processingTimestamp;
	}

	public void setProcessingUserID(long processingUserID) {
		this.processingUserID = processingUserID;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getAmount() {
		return amount;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public Timestamp getImportTimestamp() {
		return importTimestamp;
	}

	public long getLockBoxNumber() {
		return lockBoxNumber;
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public String getOrigin() {
		return origin;
	}

	public java.sql.Date getPaymentDate() {
		return paymentDate;
	}

	public Timestamp getProcessingTimestamp() {
		return processingTimestamp;
	}

	public long getProcessingUserID() {
		return processingUserID;
	}

	public String getReference() {
		return reference;
	}

	public int getStatus() {
		return status;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setPaymentDate(java.util.Date paymentDate) {
		// Accepts any java.util.Date; null stays null, and otherwise a java.sql.Date copy with the
		// same milliseconds is kept, so a Timestamp passed in is held as a plain java.sql.Date.
		this.paymentDate = paymentDate == null ? null : new java.sql.Date(paymentDate.getTime());
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	/**
	 * Like setProcessingTimestamp, keeps the caller's object without copying it.
	 */
	public void setImportTimestamp(Timestamp importTimestamp) {
		this.importTimestamp = importTimestamp;
	}

	public void setLockBoxNumber(long lockBoxNumber) {
		this.lockBoxNumber = lockBoxNumber;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
