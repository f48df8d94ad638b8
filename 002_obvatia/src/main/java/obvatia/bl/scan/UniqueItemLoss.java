/*
 * Holds one persistent loss record for an item link. It records the customer and distribution
 * point links, the amounts charged and credited, the invoice headers for each, the loss periods, a
 * numeric status, and the out-scan and return dates. Every field is read and written through plain
 * accessors. Nothing here computes amounts, changes the status, or checks that the invoice headers
 * or the dates agree with one another.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;

public class UniqueItemLoss extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The cost center and process IDs are kept as bare longs that stay zero until set, while the
	 * customer and distribution point are held as link objects.
	 */
	private long costCenterID;
	/**
	 * Amounts are doubles stored exactly as passed, so a negative or fractional value is kept
	 * unchanged.
	 */
	private double creditAmount;
	private InvoiceHeader creditInvoiceHeader;
	private CustomerLink customerLink;
	private DistributionPointLink distributionPointLink;
	private double lossAmount;
	private InvoiceHeader lossInvoiceHeader;
	private LossPeriods lossPeriods;
	/**
	 * The status is a plain int; zero is the default, and callers decide which values are
	 * meaningful.
	 */
	private int lossStatus;
	/**
	 * Day-only dates are held as java.sql.Date, and their setters store the caller's object by
	 * reference.
	 */
	private java.sql.Date outscanDate;
	private long processBuID;
	private java.sql.Date returnedDate;
	private UniqueItemLink uniqueItemLink;

	/**
	 * Calls PersistentObject's default constructor implicitly, so the ID is whatever that
	 * constructor gives.
	 */
	public UniqueItemLoss() {
	}

	public UniqueItemLoss(long id) {
		super(id);
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}

	public double getCreditAmount() {
		return creditAmount;
	}

	public void setCreditAmount(double creditAmount) {
		this.creditAmount = creditAmount;
	}

	public InvoiceHeader getCreditInvoiceHeader() {
		return creditInvoiceHeader;
	}

	public void setCreditInvoiceHeader(InvoiceHeader creditInvoiceHeader) {
		this.creditInvoiceHeader = creditInvoiceHeader;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public double getLossAmount() {
		return lossAmount;
	}

	public void setLossAmount(double lossAmount) {
		this.lossAmount = lossAmount;
	}

	public InvoiceHeader getLossInvoiceHeader() {
		return lossInvoiceHeader;
	}

	public void setLossInvoiceHeader(InvoiceHeader lossInvoiceHeader) {
		this.lossInvoiceHeader = lossInvoiceHeader;
	}

	public LossPeriods getLossPeriods() {
		return lossPeriods;
	}

	public void setLossPeriods(LossPeriods lossPeriods) {
		this.lossPeriods = lossPeriods;
	}

	public int getLossStatus() {
		return lossStatus;
	}

	public void setLossStatus(int lossStatus) {
		this.lossStatus = lossStatus;
	}

	public java.sql.Date getOutscanDate() {
		return outscanDate;
	}

	public void setOutscanDate(java.sql.Date outscanDate) {
		this.outscanDate = outscanDate;
	}

	public long getProcessBuID() {
		return processBuID;
	}

	public void setProcessBuID(long processBuID) {
		this.processBuID = processBuID;
	}

	public java.sql.Date getReturnedDate() {
		return returnedDate;
	}

	public void setReturnedDate(java.sql.Date returnedDate) {
		this.returnedDate = returnedDate;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}
}
