/*
 * Holds the data of one unique item together with the reason and time it was ragged: its
 * identifiers, product, size and finishing, where and for whom it was last issued, its usage
 * counters and dates, its prices and residual values. Apart from getCustomer and
 * getLastDistributionPoint, every method only stores or returns a field, without checks, so
 * callers may fill the record in any order. getCustomer walks from the last distribution point
 * link through its department to the customer, and returns null where a step is missing.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;

/**
 * Implementing both IUniqueItem and IUniqueItemFixedInfo lets one object serve callers of either
 * interface.
 */
public class RaggedItem extends PersistentObject implements IUniqueItem, IUniqueItemFixedInfo {

	/**
	 * Fixed explicitly so the serialized form does not depend on a computed identifier; changing
	 * it makes earlier serialized items unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Currency currency;
	private boolean customerOwned;
	/**
	 * Only a getter exists for this counter, so the class itself never changes it after
	 * construction.
	 */
	private int daysInCircPrevIssue;
	private int daysInCirculation;
	private int daysInStock;
	private DistributionPoint distributionPoint;
	/**
	 * Kept apart from distributionPoint: setting the link leaves the value of getDistributionPoint
	 * unchanged.
	 */
	private DistributionPointLink distributionPointLink;
	/**
	 * The java.sql.Date fields keep calendar dates, whereas ragTimestamp keeps a full timestamp.
	 */
	private java.sql.Date endDateFullRent;
	private FinishingMethod finishingMethod;
	private java.sql.Date firstIssueDate;
	private int garmSequenceNumber;
	/**
	 * The historical replacement prices are ints, while purchasePrice and residualValue are
	 * doubles; no conversion between them happens here.
	 */
	private int histReplacementPriceFirstUse;
	private int histReplacementPriceLastUse;
	private WorkOrder issuedByWorkOrder;
	/**
	 * Source of getLastDistributionPoint and, through it, of getCustomer; replacing it changes the
	 * customer that getCustomer reports.
	 */
	private DistributionPointLink lastDistributionPointLink;
	private java.sql.Date lastIssueDate;
	private java.sql.Date lastOnStockDate;
	private WearerEmploymentLink lastWearerEmploymentLink;
	/**
	 * Primitive ids read 0 when never set, whereas replacementWorkOrderID below is a Long and
	 * reads null.
	 */
	private long lossChargeInvoiceLineID;
	/**
	 * Three independent modification slots; each may be null and none is checked against the
	 * others.
	 */
	private Modification modification1;
	private Modification modification2;
	private Modification modification3;
	private int numberOfIssues;
	/**
	 * An int rather than a boolean, stored exactly as given.
	 */
	private int poolItem;
	/**
	 * prevStatus and prevStay are set only through their own setters; setStatus does not copy the
	 * old status here.
	 */
	private Status prevStatus;
	private Stay prevStay;
	private String primaryID;
	private Product product;
	private ProductLink productLink;
	private java.sql.Date purchaseDate;
	private PurchaseOrderLine purchaseOrderLine;
	private double purchasePrice;
	private QualityGrade qualityGrade;
	/**
	 * The rag reason whose switches (active, charging, lost items) go with this item; may be null
	 * until set.
	 */
	private RagReason ragReason;
	private Timestamp ragTimestamp;
	private ReasonCode reasonCode;
	private Customer relatedCustomer;
	private CustomerLink relatedCustomerLink;
	private int repairsTotal;
	/**
	 * Boxed so that null can mean no replacement work order, which a primitive long could not
	 * express.
	 */
	private Long replacementWorkOrderID;
	private int resValueCharged;
	/**
	 * residualValue is a double amount and residualValuePercentage an int; neither is derived from
	 * the other in this class.
	 */
	private double residualValue;
	private int residualValuePercentage;
	private int rewashTotal;
	private String secondaryID;
	private SizeDefinition sizeDefinition;
	private SizeDefinitionLink sizeDefinitionLink;
	private Status status;
	private Supplier supplier;
	private String supplierDelNoteNumber;
	private int washesTotal;
	private WearerEmployment wearerEmployment;
	private WearerEmploymentLink wearerEmploymentLink;
	private long wearerInventoryCreditID;
	private int numberOfImages;

	/**
	 * The only constructor, so every instance is built with its persistent id.
	 */
	public RaggedItem(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	/**
	 * Ownership flag stored as given; it does not affect any other accessor here.
	 */
	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getDaysInCircPrevIssue() {
		return daysInCircPrevIssue;
	}

	public int getDaysInCirculation() {
		return daysInCirculation;
	}

	public void setDaysInCirculation(int daysInCirculation) {
		this.daysInCirculation = daysInCirculation;
	}

	public int getDaysInStock() {
		return daysInStock;
	}

	public void setDaysInStock(int daysInStock) {
		this.daysInStock = daysInStock;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	/**
	 * Returns the link as stored, which may be null and differs from both getDistributionPoint and
	 * getLastDistributionPoint's source.
	 */
	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public java.sql.Date getEndDateFullRent() {
		return endDateFullRent;
	}

	public void setEndDateFullRent(java.sql.Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public java.sql.Date getFirstIssueDate() {
		return firstIssueDate;
	}

	public void setFirstIssueDate(java.sql.Date firstIssueDate) {
		this.firstIssueDate = firstIssueDate;
	}

	public int getGarmSequenceNumber() {
		return garmSequenceNumber;
	}

	public void setGarmSequenceNumber(int garmSequenceNumber) {
		this.garmSequenceNumber = garmSequenceNumber;
	}

	public int getHistReplacementPriceFirstUse() {
		return histReplacementPriceFirstUse;
	}

	public void setHistReplacementPriceFirstUse(int histReplacementPriceFirstUse) {
		this.histReplacementPriceFirstUse = histReplacementPriceFirstUse;
	}

	public int getHistReplacementPriceLastUse() {
		return histReplacementPriceLastUse;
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

	public DistributionPointLink getLastDistributionPointLink() {
		return lastDistributionPointLink;
	}

	public void setLastDistributionPointLink(DistributionPointLink lastDistributionPointLink) {
		this.lastDistributionPointLink = lastDistributionPointLink;
	}

	public java.sql.Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(java.sql.Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public java.sql.Date getLastOnStockDate() {
		return lastOnStockDate;
	}

	public void setLastOnStockDate(java.sql.Date lastOnStockDate) {
		this.lastOnStockDate = lastOnStockDate;
	}

	public WearerEmploymentLink getLastWearerEmploymentLink() {
		return lastWearerEmploymentLink;
	}

	public void setLastWearerEmploymentLink(WearerEmploymentLink lastWearerEmploymentLink) {
		this.lastWearerEmploymentLink = lastWearerEmploymentLink;
	}

	public long getLossChargeInvoiceLineID() {
		return lossChargeInvoiceLineID;
	}

	public void setLossChargeInvoiceLineID(long lossChargeInvoiceLineID) {
		this.lossChargeInvoiceLineID = lossChargeInvoiceLineID;
	}

	public Modification getModification1() {
		return modification1;
	}

	public void setModification1(Modification modification1) {
		this.modification1 = modification1;
	}

	public Modification getModification2() {
		return modification2;
	}

	public void setModification2(Modification modification2) {
		this.modification2 = modification2;
	}

	public Modification getModification3() {
		return modification3;
	}

	public void setModification3(Modification modification3) {
		this.modification3 = modification3;
	}

	public int getNumberOfIssues() {
		return numberOfIssues;
	}

	public void setNumberOfIssues(int numberOfIssues) {
		this.numberOfIssues = numberOfIssues;
	}

	public int getPoolItem() {
		return poolItem;
	}

	public void setPoolItem(int poolItem) {
		this.poolItem = poolItem;
	}

	public Status getPrevStatus() {
		return prevStatus;
	}

	public void setPrevStatus(Status prevStatus) {
		this.prevStatus = prevStatus;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Product getProduct() {
		return product;
	}

	/**
	 * Like the other link fields, productLink is separate from product; getProduct does not look
	 * at it.
	 */
	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public java.sql.Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(java.sql.Date purchaseDate) {
		this.purchaseDate = purchaseDate;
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

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public Timestamp getRagTimestamp() {
		return ragTimestamp;
	}

	public void setRagTimestamp(Timestamp ragTimestamp) {
		this.ragTimestamp = ragTimestamp;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public CustomerLink getRelatedCustomerLink() {
		return relatedCustomerLink;
	}

	public void setRelatedCustomerLink(CustomerLink relatedCustomerLink) {
		this.relatedCustomerLink = relatedCustomerLink;
	}

	public int getRepairsTotal() {
		return repairsTotal;
	}

	public void setRepairsTotal(int repairsTotal) {
		this.repairsTotal = repairsTotal;
	}

	/**
	 * May return null, so callers unboxing it to a long must check first.
	 */
	public Long getReplacementWorkOrderID() {
		return replacementWorkOrderID;
	}

	public void setReplacementWorkOrderID(Long replacementWorkOrderID) {
		this.replacementWorkOrderID = replacementWorkOrderID;
	}

	/**
	 * An int stored as given; nothing here ties it to residualValue or residualValuePercentage.
	 */
	public int getResValueCharged() {
		return resValueCharged;
	}

	public void setResValueCharged(int resValueCharged) {
		this.resValueCharged = resValueCharged;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public int getResidualValuePercentage() {
		return residualValuePercentage;
	}

	public void setResidualValuePercentage(int residualValuePercentage) {
		this.residualValuePercentage = residualValuePercentage;
	}

	public int getRewashTotal() {
		return rewashTotal;
	}

	public void setRewashTotal(int rewashTotal) {
		this.rewashTotal = rewashTotal;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public Status getStatus() {
		return status;
	}

	/** The customer of the distribution point that the item was last delivered to. */
	public Customer getCustomer() {
		// Goes through getLastDistributionPoint, so the customer follows the last distribution
		// point link, not distributionPoint.
		DistributionPoint dp = getLastDistributionPoint();
		// Null when there is no last link or the link has no department; for example a link with
		// department D gives D's customer, and a link with a null department gives null without
		// any further call.
		return dp != null && dp.getDepartment() != null ? dp.getDepartment().getCustomer() : null;
	}

	/**
	 * Returns the lastDistributionPointLink field as a DistributionPoint, not the
	 * distributionPoint field, so this and getDistributionPoint can differ.
	 */
	public DistributionPoint getLastDistributionPoint() {
		return lastDistributionPointLink;
	}

	/**
	 * Sets only the current status; prevStatus keeps whatever was set before.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public String getSupplierDelNoteNumber() {
		return supplierDelNoteNumber;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public long getWearerInventoryCreditID() {
		return wearerInventoryCreditID;
	}

	public void setWearerInventoryCreditID(long wearerInventoryCreditID) {
		this.wearerInventoryCreditID = wearerInventoryCreditID;
	}

	public void setNumberOfImages(int numberOfImages) {
		this.numberOfImages = numberOfImages;
	}
}
