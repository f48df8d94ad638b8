/*
 * Holds one line of a packing note. It carries the product with its size and finishing method, and
 * the standard, delivered, extra and replacement quantities. It also has many charge and no-charge
 * counters, prices and tax, and links to the invoice header, reason codes and work order lines. As
 * a persistent child object, it points back to its note through packingNote. Most members store
 * what callers set. The add methods build their lists on first use, and the price fields are boxed
 * so that a line can carry no price at all.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.DTONumber;

public class PackingNoteLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * actualDelivery and the other int quantity fields default to 0 and accept any value,
	 * negatives included, since no setter checks its argument.
	 */
	private int actualDelivery;
	/**
	 * One of four separate ReasonCode references on the line, alongside correction, free-of-charge
	 * and general reason. Each is set through its own setter, and none is derived from another.
	 */
	private ReasonCode adjustmentReason;
	/**
	 * Receives PackingNoteLinePerDelScheme objects from addPackingNoteLinePerDeliveryScheme. It
	 * stays null until the first add, or until setAllDeliverySchemes supplies a list.
	 */
	private ArrayList allDeliverySchemes;
	/**
	 * Follows the same lazy pattern for PnLinePerDelSchemeNonSee objects, filled by
	 * addPnLinePerDelSchemeNonSee or replaced whole through its setter.
	 */
	private ArrayList allDeliverySchemesNonSee;
	/**
	 * Receives StandardDeliveryLine objects from addStandardDeliveryLine. It has no setter, so
	 * only that method fills it.
	 */
	private ArrayList allStandardDeliveryLines;
	/**
	 * A double, unlike the int counts such as deliveredAmount and standardAmount. The class does
	 * not relate them.
	 */
	private double amount;
	private int assembledQuantity;
	private int autoReplacementQty;
	private double auxiliaryStatus;
	private int bundleQty;
	/**
	 * Each COG-suffixed counter here and below is a separate field from its partner without the
	 * suffix. Setting one never changes the other.
	 */
	private int chargeReturnFromCirc;
	private int chargeReturnFromCircCOG;
	private int cleanLoadQty;
	private ReasonCode correctionReasonCode;
	private long creationSystemUserId;
	private Date creationTimestamp;
	private String customCode;
	private String customDesc;
	/**
	 * Starts as a space rather than the char default of zero, so an object whose flag was never
	 * set reads ' '.
	 */
	private char dbFlag = ' ';
	private int deliveredAmount;
	private int deliveredAmountNoPickup;
	private int deliveredCogQty;
	private int deliveredExclExcessQty;
	private String deliverySchemeDesc;
	private boolean detPlantProductSettings;
	/**
	 * A byte, so only -128 to 127 fit. For example, 150 cast into setDiscount wraps to -106.
	 */
	private byte discount;
	/**
	 * Held apart from rqaIDS. Setting one leaves the other unchanged.
	 */
	private DTONumber dtoRQA;
	private int extraDelivery;
	private FinishingMethod finishingMethod;
	private ReasonCode freeOfChargeReason;
	/**
	 * A flag kept separate from the packingNoteLineDetails list. setHasPackingNoteLineDetails does
	 * not look at the list, and setPackingNoteLineDetails does not update the flag.
	 */
	private boolean hasPackingNoteLineDetails;
	private int heavySoilQty;
	private boolean ignoreVolumeFactorFromTransportArticle;
	private InvoiceHeader invoiceHeader;
	private String location;
	private int manualAmount;
	private WorkOrderLine mountingOrderLine;
	private int noChargeActiveSeason;
	private int noChargeFirstIssue;
	private int noChargeFirstIssueCog;
	private int noChargeGDDeliveryForPool;
	private int noChargeGDDeliveryForPoolCOG;
	private int noChargePrevRejected;
	private int noChargePrevShortage;
	private int noDeliveryAmount;
	private int noDeliveryAmountCOG;
	private boolean noDepartmentBudget;
	private int normStockLevel;
	private int origin;
	private int outScanNoDelivery;
	/**
	 * Back reference to the owning note. PackingNote.addPackingNoteLine does not set it, so it
	 * must be set on the line separately to keep both sides in step.
	 */
	private PackingNote packingNote;
	/**
	 * A typed list that is only ever replaced whole. The getter hands back the stored object
	 * itself, or null until it is set.
	 */
	private ArrayList<PackingNoteLineDetails> packingNoteLineDetails;
	private int packingSequence;
	private long pnlIdForPACK;
	private int prevDeliveredQty;
	private int prevStandardQty;
	/**
	 * A boxed Double, so null means no price has been set, unlike amount, which reads 0.0. A
	 * caller that unboxes getPrice into a double while it is null gets a NullPointerException.
	 */
	private Double price;
	/**
	 * Boxed like price and with the same null behaviour, but set independently of it.
	 */
	private Double priceCOG;
	private Product product;
	private ProductListPerCustomer productListPerCustomer;
	private int putUpType;
	private int qtyFreeCleanChange;
	private int qtySold;
	private ReasonCode reasonCode;
	private int reduceQuantity;
	private String reference;
	private String remarkForPackingInstructions;
	private int replaceNoDelQty;
	private int replacementLossQty;
	private int replacementQty;
	/**
	 * A typed list of Long identifiers, replaced whole by setRqaIDS and returned as the same
	 * object.
	 */
	private ArrayList<Long> rqaIDS;
	private boolean sameBundleQtyOnAllLinkedNotes;
	private long scannedBundles;
	private int scannedQty;
	private int shortPickingQty;
	private SizeDefinition sizeDefinition;
	private int standardAmount;
	private int stockCountQty;
	/**
	 * The substitute product and size are referenced by ID only, and both read 0 until set.
	 */
	private long substituteProductID;
	private long substituteSizeID;
	private String taxGroupCode;
	private double taxPercentage;
	private int toBeDeliveredAmount;
	private int updateRentQty;
	private int variationAmount;
	private ArrayList workOrderLineEmblemIds;
	private ArrayList workOrderLineIds;

	public PackingNoteLine() {
	}

	/**
	 * Constructor for a line whose persistent identifier is already known, handed to
	 * PersistentObject.
	 */
	public PackingNoteLine(long id) {
		super(id);
	}

	public int getActualDelivery() {
		return actualDelivery;
	}

	public void setActualDelivery(int actualDelivery) {
		this.actualDelivery = actualDelivery;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public ArrayList getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public ArrayList getAllDeliverySchemesNonSee() {
		return allDeliverySchemesNonSee;
	}

	public void setAllDeliverySchemesNonSee(ArrayList allDeliverySchemesNonSee) {
		this.allDeliverySchemesNonSee = allDeliverySchemesNonSee;
	}

	public ArrayList getAllStandardDeliveryLines() {
		return allStandardDeliveryLines;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getAssembledQuantity() {
		return assembledQuantity;
	}

	public void setAssembledQuantity(int assembledQuantity) {
		this.assembledQuantity = assembledQuantity;
	}

	public int getAutoReplacementQty() {
		return autoReplacementQty;
	}

	public void setAutoReplacementQty(int autoReplacementQty) {
		this.autoReplacementQty = autoReplacementQty;
	}

	public double getAuxiliaryStatus() {
		return auxiliaryStatus;
	}

	public int getBundleQty() {
		return bundleQty;
	}

	public void setBundleQty(int bundleQty) {
		this.bundleQty = bundleQty;
	}

	public int getChargeReturnFromCirc() {
		return chargeReturnFromCirc;
	}

	public void setChargeReturnFromCirc(int chargeReturnFromCirc) {
		this.chargeReturnFromCirc = chargeReturnFromCirc;
	}

	public int getChargeReturnFromCircCOG() {
		return chargeReturnFromCircCOG;
	}

	public void setChargeReturnFromCircCOG(int chargeReturnFromCircCOG) {
		this.chargeReturnFromCircCOG = chargeReturnFromCircCOG;
	}

	public int getCleanLoadQty() {
		return cleanLoadQty;
	}

	public void setCleanLoadQty(int cleanLoadQty) {
		this.cleanLoadQty = cleanLoadQty;
	}

	public ReasonCode getCorrectionReasonCode() {
		return correctionReasonCode;
	}

	public void setCorrectionReasonCode(ReasonCode correctionReasonCode) {
		this.correctionReasonCode = correctionReasonCode;
	}

	public void setCreationSystemUserId(long creationSystemUserId) {
		this.creationSystemUserId = creationSystemUserId;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDesc() {
		return customDesc;
	}

	public void setCustomDesc(String customDesc) {
		this.customDesc = customDesc;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDeliveredAmount() {
		return deliveredAmount;
	}

	public void setDeliveredAmount(int deliveredAmount) {
		this.deliveredAmount = deliveredAmount;
	}

	public int getDeliveredAmountNoPickup() {
		return deliveredAmountNoPickup;
	}

	public void setDeliveredAmountNoPickup(int deliveredAmountNoPickup) {
		this.deliveredAmountNoPickup = deliveredAmountNoPickup;
	}

	public int getDeliveredCogQty() {
		return deliveredCogQty;
	}

	public void setDeliveredCogQty(int deliveredCogQty) {
		this.deliveredCogQty = deliveredCogQty;
	}

	public int getDeliveredExclExcessQty() {
		return deliveredExclExcessQty;
	}

	public void setDeliveredExclExcessQty(int deliveredExclExcessQty) {
		this.deliveredExclExcessQty = deliveredExclExcessQty;
	}

	public String getDeliverySchemeDesc() {
		return deliverySchemeDesc;
	}

	public void setDeliverySchemeDesc(String deliverySchemeDesc) {
		this.deliverySchemeDesc = deliverySchemeDesc;
	}

	public boolean isDetPlantProductSettings() {
		return detPlantProductSettings;
	}

	public void setDetPlantProductSettings(boolean detPlantProductSettings) {
		this.detPlantProductSettings = detPlantProductSettings;
	}

	public byte getDiscount() {
		return discount;
	}

	public void setDiscount(byte discount) {
		this.discount = discount;
	}

	public DTONumber getDtoRQA() {
		return dtoRQA;
	}

	public void setDtoRQA(DTONumber dtoRQA) {
		this.dtoRQA = dtoRQA;
	}

	public int getExtraDelivery() {
		return extraDelivery;
	}

	public void setExtraDelivery(int extraDelivery) {
		this.extraDelivery = extraDelivery;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ReasonCode getFreeOfChargeReason() {
		return freeOfChargeReason;
	}

	public void setFreeOfChargeReason(ReasonCode freeOfChargeReason) {
		this.freeOfChargeReason = freeOfChargeReason;
	}

	public void setHasPackingNoteLineDetails(boolean hasPackingNoteLineDetails) {
		this.hasPackingNoteLineDetails = hasPackingNoteLineDetails;
	}

	public int getHeavySoilQty() {
		return heavySoilQty;
	}

	public void setHeavySoilQty(int heavySoilQty) {
		this.heavySoilQty = heavySoilQty;
	}

	public boolean isIgnoreVolumeFactorFromTransportArticle() {
		return ignoreVolumeFactorFromTransportArticle;
	}

	public void setIgnoreVolumeFactorFromTransportArticle(boolean ignoreVolumeFactorFromTransportArticle) {
		this.ignoreVolumeFactorFromTransportArticle = ignoreVolumeFactorFromTransportArticle;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getManualAmount() {
		return manualAmount;
	}

	public void setManualAmount(int manualAmount) {
		this.manualAmount = manualAmount;
	}

	public void setMountingOrderLine(WorkOrderLine mountingOrderLine) {
		this.mountingOrderLine = mountingOrderLine;
	}

	public int getNoChargeActiveSeason() {
		return noChargeActiveSeason;
	}

	public void setNoChargeActiveSeason(int noChargeActiveSeason) {
		this.noChargeActiveSeason = noChargeActiveSeason;
	}

	public int getNoChargeFirstIssue() {
		return noChargeFirstIssue;
	}

	public void setNoChargeFirstIssue(int noChargeFirstIssue) {
		this.noChargeFirstIssue = noChargeFirstIssue;
	}

	public int getNoChargeFirstIssueCog() {
		return noChargeFirstIssueCog;
	}

	public void setNoChargeFirstIssueCog(int noChargeFirstIssueCog) {
		this.noChargeFirstIssueCog = noChargeFirstIssueCog;
	}

	public int getNoChargeGDDeliveryForPool() {
		return noChargeGDDeliveryForPool;
	}

	public void setNoChargeGDDeliveryForPool(int noChargeGDDeliveryForPool) {
		this.noChargeGDDeliveryForPool = noChargeGDDeliveryForPool;
	}

	public int getNoChargeGDDeliveryForPoolCOG() {
		return noChargeGDDeliveryForPoolCOG;
	}

	public void setNoChargeGDDeliveryForPoolCOG(int noChargeGDDeliveryForPoolCOG) {
		this.noChargeGDDeliveryForPoolCOG = noChargeGDDeliveryForPoolCOG;
	}

	public int getNoChargePrevRejected() {
		return noChargePrevRejected;
	}

	public void setNoChargePrevRejected(int noChargePrevRejected) {
		this.noChargePrevRejected = noChargePrevRejected;
	}

	public int getNoChargePrevShortage() {
		return noChargePrevShortage;
	}

	public void setNoChargePrevShortage(int noChargePrevShortage) {
		this.noChargePrevShortage = noChargePrevShortage;
	}

	public int getNoDeliveryAmount() {
		return noDeliveryAmount;
	}

	public void setNoDeliveryAmount(int noDeliveryAmount) {
		this.noDeliveryAmount = noDeliveryAmount;
	}

	public int getNoDeliveryAmountCOG() {
		return noDeliveryAmountCOG;
	}

	public void setNoDeliveryAmountCOG(int noDeliveryAmountCOG) {
		this.noDeliveryAmountCOG = noDeliveryAmountCOG;
	}

	public boolean isNoDepartmentBudget() {
		return noDepartmentBudget;
	}

	public int getNormStockLevel() {
		return normStockLevel;
	}

	public void setNormStockLevel(int normStockLevel) {
		this.normStockLevel = normStockLevel;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getOutScanNoDelivery() {
		return outScanNoDelivery;
	}

	public void setOutScanNoDelivery(int outScanNoDelivery) {
		this.outScanNoDelivery = outScanNoDelivery;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public ArrayList<PackingNoteLineDetails> getPackingNoteLineDetails() {
		return packingNoteLineDetails;
	}

	public void setPackingNoteLineDetails(ArrayList<PackingNoteLineDetails> packingNoteLineDetails) {
		this.packingNoteLineDetails = packingNoteLineDetails;
	}

	public int getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public void setPnlIdForPACK(long pnlIdForPACK) {
		this.pnlIdForPACK = pnlIdForPACK;
	}

	public int getPrevDeliveredQty() {
		return prevDeliveredQty;
	}

	public void setPrevDeliveredQty(int prevDeliveredQty) {
		this.prevDeliveredQty = prevDeliveredQty;
	}

	public int getPrevStandardQty() {
		return prevStandardQty;
	}

	public void setPrevStandardQty(int prevStandardQty) {
		this.prevStandardQty = prevStandardQty;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	/**
	 * Overload for a primitive argument. The value is autoboxed into the Double field, so this
	 * path never leaves the price null. A literal setPrice(null) picks the Double overload, since
	 * null cannot convert to double.
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	public Double getPriceCOG() {
		return priceCOG;
	}

	public void setPriceCOG(Double priceCOG) {
		this.priceCOG = priceCOG;
	}

	/**
	 * Primitive overload of setPriceCOG, autoboxed the same way as setPrice(double).
	 */
	public void setPriceCOG(double priceCOG) {
		this.priceCOG = priceCOG;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public int getQtyFreeCleanChange() {
		return qtyFreeCleanChange;
	}

	public void setQtyFreeCleanChange(int qtyFreeCleanChange) {
		this.qtyFreeCleanChange = qtyFreeCleanChange;
	}

	public int getQtySold() {
		return qtySold;
	}

	public void setQtySold(int qtySold) {
		this.qtySold = qtySold;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getReduceQuantity() {
		return reduceQuantity;
	}

	public void setReduceQuantity(int reduceQuantity) {
		this.reduceQuantity = reduceQuantity;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getRemarkForPackingInstructions() {
		return remarkForPackingInstructions;
	}

	public void setRemarkForPackingInstructions(String remarkForPackingInstructions) {
		this.remarkForPackingInstructions = remarkForPackingInstructions;
	}

	public int getReplaceNoDelQty() {
		return replaceNoDelQty;
	}

	public void setReplaceNoDelQty(int replaceNoDelQty) {
		this.replaceNoDelQty = replaceNoDelQty;
	}

	public int getReplacementLossQty() {
		return replacementLossQty;
	}

	public void setReplacementLossQty(int replacementLossQty) {
		this.replacementLossQty = replacementLossQty;
	}

	public int getReplacementQty() {
		return replacementQty;
	}

	public void setReplacementQty(int replacementQty) {
		this.replacementQty = replacementQty;
	}

	public ArrayList<Long> getRqaIDS() {
		return rqaIDS;
	}

	public void setRqaIDS(ArrayList<Long> rqaIDS) {
		this.rqaIDS = rqaIDS;
	}

	public void setSameBundleQtyOnAllLinkedNotes(boolean sameBundleQtyOnAllLinkedNotes) {
		this.sameBundleQtyOnAllLinkedNotes = sameBundleQtyOnAllLinkedNotes;
	}

	public long getScannedBundles() {
		return scannedBundles;
	}

	public void setScannedBundles(long scannedBundles) {
		this.scannedBundles = scannedBundles;
	}

	public int getScannedQty() {
		return scannedQty;
	}

	public void setScannedQty(int scannedQty) {
		this.scannedQty = scannedQty;
	}

	public int getShortPickingQty() {
		return shortPickingQty;
	}

	public void setShortPickingQty(int shortPickingQty) {
		this.shortPickingQty = shortPickingQty;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStandardAmount() {
		return standardAmount;
	}

	public void setStandardAmount(int standardAmount) {
		this.standardAmount = standardAmount;
	}

	public int getStockCountQty() {
		return stockCountQty;
	}

	public void setStockCountQty(int stockCountQty) {
		this.stockCountQty = stockCountQty;
	}

	public long getSubstituteProductID() {
		return substituteProductID;
	}

	public void setSubstituteProductID(long substituteProductID) {
		this.substituteProductID = substituteProductID;
	}

	public long getSubstituteSizeID() {
		return substituteSizeID;
	}

	public void setSubstituteSizeID(long substituteSizeID) {
		this.substituteSizeID = substituteSizeID;
	}

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}

	public double getTaxPercentage() {
		return taxPercentage;
	}

	public void setTaxPercentage(double taxPercentage) {
		this.taxPercentage = taxPercentage;
	}

	public int getToBeDeliveredAmount() {
		return toBeDeliveredAmount;
	}

	public void setToBeDeliveredAmount(int toBeDeliveredAmount) {
		this.toBeDeliveredAmount = toBeDeliveredAmount;
	}

	public int getUpdateRentQty() {
		return updateRentQty;
	}

	public void setUpdateRentQty(int updateRentQty) {
		this.updateRentQty = updateRentQty;
	}

	public int getVariationAmount() {
		return variationAmount;
	}

	public void setVariationAmount(int variationAmount) {
		this.variationAmount = variationAmount;
	}

	public ArrayList getWorkOrderLineEmblemIds() {
		return workOrderLineEmblemIds;
	}

	public ArrayList getWorkOrderLineIds() {
		return workOrderLineIds;
	}

	public void addPackingNoteLinePerDeliveryScheme(PackingNoteLinePerDelScheme packingNoteLinePerDelScheme) {
		// The list is created on the first call, so a line that never gets a delivery scheme keeps
		// null and getAllDeliverySchemes returns null for it.
		if (allDeliverySchemes == null) {
			allDeliverySchemes = new ArrayList();
		}
		allDeliverySchemes.add(packingNoteLinePerDelScheme);
	}

	public void addPnLinePerDelSchemeNonSee(PnLinePerDelSchemeNonSee pnLinePerDelSchemeNonSee) {
		// Lazy creation again, independent of the allDeliverySchemes list above.
		if (allDeliverySchemesNonSee == null) {
			allDeliverySchemesNonSee = new ArrayList();
		}
		allDeliverySchemesNonSee.add(pnLinePerDelSchemeNonSee);
	}

	public void addStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		// Created on the first standard delivery line. Because this list has no setter, this is
		// the only place it comes into being.
		if (allStandardDeliveryLines == null) {
			allStandardDeliveryLines = new ArrayList();
		}
		allStandardDeliveryLines.add(standardDeliveryLine);
	}

	/**
	 * Replaces the list with the caller's object, which later addPackingNoteLinePerDeliveryScheme
	 * calls then extend in place. Passing null makes the next add start a fresh list.
	 */
	public void setAllDeliverySchemes(ArrayList allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}
}
