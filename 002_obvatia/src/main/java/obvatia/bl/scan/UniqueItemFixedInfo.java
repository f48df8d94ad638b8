/*
 * Holds a persistent record of an item's purchase, issue, stock, pricing and loss-charge details
 * as plain fields with accessors. Day-only dates are kept as java.sql.Date. Four of their setters
 * accept any java.util.Date and wrap its millisecond value in a new java.sql.Date, so the caller's
 * Date object is not kept by those setters. The loss charge date stays a java.util.Date. Nothing
 * here validates the fields or relates them to one another; callers decide which combinations make
 * sense.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Supplier;

public class UniqueItemFixedInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Currency currency;
	/**
	 * Day counts are plain ints with no range check, so a negative value is stored exactly as
	 * given.
	 */
	private int daysInCircPrevIssue;
	private int daysInStockPrevious;
	private java.sql.Date endDateFullRent;
	private java.sql.Date firstIssueDate;
	/**
	 * Replacement prices are held as whole ints, while purchasePrice below is a double, so these
	 * two fields cannot hold fractional amounts.
	 */
	private int histReplacementPriceFirstUse;
	private int histReplacementPriceLastUse;
	private WorkOrder issuedByWorkOrder;
	private java.sql.Date lastIssueDate;
	private java.sql.Date lastOnStockDate;
	private Date lossChargeDate;
	private InvoiceLineProduct lossChargeInvoiceLine;
	private int numberOfIssues;
	private boolean outOfService;
	private java.sql.Date purchaseDate;
	private PurchaseOrderLine purchaseOrderLine;
	private double purchasePrice;
	private QualityGrade qualityGrade;
	private ReasonCode reasonCode;
	private String remark;
	private StockRoomLocation stockRoomLocation;
	private Supplier supplier;
	private String supplierDelNoteNumber;
	private boolean temporaryID;
	/**
	 * A bare ID rather than an object reference; it stays zero until it is set.
	 */
	private long wearerInventoryCreditID;

	/**
	 * Calls PersistentObject's default constructor implicitly, so the ID is whatever that
	 * constructor gives.
	 */
	public UniqueItemFixedInfo() {
	}

	public UniqueItemFixedInfo(long id) {
		super(id);
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getDaysInCircPrevIssue() {
		return daysInCircPrevIssue;
	}

	public void setDaysInCircPrevIssue(int daysInCircPrevIssue) {
		this.daysInCircPrevIssue = daysInCircPrevIssue;
	}

	public int getDaysInStockPrevious() {
		return daysInStockPrevious;
	}

	public void setDaysInStockPrevious(int daysInStockPrevious) {
		this.daysInStockPrevious = daysInStockPrevious;
	}

	public java.sql.Date getEndDateFullRent() {
		return endDateFullRent;
	}

	/**
	 * Copies the instant into a new java.sql.Date, so later changes to the caller's Date do not
	 * reach this field; null clears it. For example, a Date at millisecond 86400000 becomes a
	 * java.sql.Date with that same millisecond value.
	 */
	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent == null ? null : new java.sql.Date(endDateFullRent.getTime());
	}

	public java.sql.Date getFirstIssueDate() {
		return firstIssueDate;
	}

	/**
	 * Same null-or-copy conversion as setEndDateFullRent.
	 */
	public void setFirstIssueDate(Date firstIssueDate) {
		this.firstIssueDate = firstIssueDate == null ? null : new java.sql.Date(firstIssueDate.getTime());
	}

	public void setHistReplacementPriceFirstUse(int histReplacementPriceFirstUse) {
		this.histReplacementPriceFirstUse = histReplacementPriceFirstUse;
	}

	public void setHistReplacementPriceLastUse(int histReplacementPriceLastUse) {
		this.histReplacementPriceLastUse = histReplacementPriceLastUse;
	}

	public WorkOrder getIssuedByWorkOrder() {
		return issuedByWorkOrder;
	}

	public void setIssuedByWorkOrder(WorkOrder issuedByWorkOrder) {
		this.issuedByWorkOrder = issuedByWorkOrder;
	}

	public java.sql.Date getLastIssueDate() {
		return lastIssueDate;
	}

	/**
	 * Unlike the neighbouring date setters, this one takes a java.sql.Date and stores the caller's
	 * object itself, so the caller and this record share it.
	 */
	public void setLastIssueDate(java.sql.Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public java.sql.Date getLastOnStockDate() {
		return lastOnStockDate;
	}

	/**
	 * Null-or-copy conversion, as in setEndDateFullRent.
	 */
	public void setLastOnStockDate(Date lastOnStockDate) {
		this.lastOnStockDate = lastOnStockDate == null ? null : new java.sql.Date(lastOnStockDate.getTime());
	}

	public Date getLossChargeDate() {
		return lossChargeDate;
	}

	public InvoiceLineProduct getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public int getNumberOfIssues() {
		return numberOfIssues;
	}

	public void setNumberOfIssues(int numberOfIssues) {
		this.numberOfIssues = numberOfIssues;
	}

	public void setOutOfService(boolean outOfService) {
		this.outOfService = outOfService;
	}

	public java.sql.Date getPurchaseDate() {
		return purchaseDate;
	}

	/**
	 * Null-or-copy conversion into a new java.sql.Date.
	 */
	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate == null ? null : new java.sql.Date(purchaseDate.getTime());
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public boolean isTemporaryID() {
		return temporaryID;
	}

	public void setTemporaryID(boolean temporaryID) {
		this.temporaryID = temporaryID;
	}

	public long getWearerInventoryCreditID() {
		return wearerInventoryCreditID;
	}

	public int getHistReplacementPriceFirstUse() {
		return histReplacementPriceFirstUse;
	}

	public int getHistReplacementPriceLastUse() {
		return histReplacementPriceLastUse;
	}

	/**
	 * Stores the caller's java.util.Date object unchanged, with no conversion to java.sql.Date.
	 */
	public void setLossChargeDate(Date lossChargeDate) {
		this.lossChargeDate = lossChargeDate;
	}
}
