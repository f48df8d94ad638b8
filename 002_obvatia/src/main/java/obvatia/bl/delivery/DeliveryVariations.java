/*
 * Persistent record of a single delivery variation. It carries the product, size, finishing
 * method, scheme and distribution point it applies to, quantities and averages, several dates,
 * plant departments, packing notes, reason codes and an optional price. Every member is a plain
 * field with accessors and no computation, so the meaning of each value and any order of setting
 * comes from the code that fills and reads the record.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrderLine;

public class DeliveryVariations extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All boolean flags in this class default to false until set.
	 */
	private boolean addToExistingPN;
	/**
	 * Two separate ReasonCode references are kept, this one and reasonCode, and they are set
	 * independently.
	 */
	private ReasonCode adjustmentReason;
	/**
	 * amount and originalAmount are independent int fields; neither setter touches the other.
	 */
	private int amount;
	private int averageLastXWeeks;
	private int avgDeliveredQty;
	private int billingMethod;
	/**
	 * causeNote and packingNote are separate PackingNote references, and setting one leaves the
	 * other unchanged.
	 */
	private PackingNote causeNote;
	/**
	 * The date fields are java.sql.Date values stored as passed, so caller and record share one
	 * mutable instance, unlike DeliveryOrPickUp.setPickUpDate, which copies.
	 */
	private java.sql.Date chargeStartDate;
	private CleanroomBatch cleanroomBatch;
	/**
	 * A short, so it holds values from -32768 to 32767 only.
	 */
	private short countSequence;
	private int delOnPNL;
	private java.sql.Date deliveryDate;
	private DeliveryScheme deliveryScheme;
	private DistributionPoint distributionPoint;
	private java.sql.Date endDate;
	private FinishingMethod finishingMethod;
	private boolean fixedAmount;
	private boolean multipleDVLines;
	/**
	 * Has a setter but no getter in this class.
	 */
	private int netQty;
	private int normStockLevel;
	/**
	 * oldPlantDepartment and plantDepartment are kept side by side as two independent references.
	 */
	private PlantDepartment oldPlantDepartment;
	private boolean onlyProcessed;
	private int origin;
	private int originalAmount;
	private boolean outstanding;
	private PackingNote packingNote;
	private int permanentCircInv;
	private PlantDepartment plantDepartment;
	/**
	 * A boxed Double, so null can mean that no price is set, which is distinct from a price of 0.
	 */
	private Double price;
	private boolean processed;
	/**
	 * Has a getter but no setter in this class, so it reads 0 unless it is set through other
	 * means.
	 */
	private int processingPrio;
	private Product product;
	private ProductConversionCPL productConversionCPL;
	private ReasonCode reasonCode;
	private String reference;
	private int rqaDTO;
	private boolean samePlantAsPlantDepartmentFromWorkstation;
	private int scrutinyStatus;
	private SizeDefinition sizeDefinition;
	private java.sql.Date soilCountDate;
	private int soilCountSubType;
	private java.sql.Date stockCountDate;
	private int stockCountQty;
	private boolean updateRentQty;
	private WebOrderLine webOrderLine;

	public DeliveryVariations() {
	}

	public DeliveryVariations(long id) {
		super(id);
	}

	public boolean isAddToExistingPN() {
		return addToExistingPN;
	}

	public void setAddToExistingPN(boolean addToExistingPN) {
		this.addToExistingPN = addToExistingPN;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getAverageLastXWeeks() {
		return averageLastXWeeks;
	}

	public void setAverageLastXWeeks(int averageLastXWeeks) {
		this.averageLastXWeeks = averageLastXWeeks;
	}

	public int getAvgDeliveredQty() {
		return avgDeliveredQty;
	}

	public void setAvgDeliveredQty(int avgDeliveredQty) {
		this.avgDeliveredQty = avgDeliveredQty;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public PackingNote getCauseNote() {
		return causeNote;
	}

	public void setCauseNote(PackingNote causeNote) {
		this.causeNote = causeNote;
	}

	public java.sql.Date getChargeStartDate() {
		return chargeStartDate;
	}

	public void setChargeStartDate(java.sql.Date chargeStartDate) {
		// Stores the reference itself; modifying the passed Date afterwards also changes this
		// record.
		this.chargeStartDate = chargeStartDate;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public short getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(short countSequence) {
		this.countSequence = countSequence;
	}

	public int getDelOnPNL() {
		return delOnPNL;
	}

	public void setDelOnPNL(int delOnPNL) {
		this.delOnPNL = delOnPNL;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.sql.Date endDate) {
		this.endDate = endDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public boolean isMultipleDVLines() {
		return multipleDVLines;
	}

	public void setMultipleDVLines(boolean multipleDVLines) {
		this.multipleDVLines = multipleDVLines;
	}

	public void setNetQty(int netQty) {
		this.netQty = netQty;
	}

	public int getNormStockLevel() {
		return normStockLevel;
	}

	public void setNormStockLevel(int normStockLevel) {
		this.normStockLevel = normStockLevel;
	}

	public PlantDepartment getOldPlantDepartment() {
		return oldPlantDepartment;
	}

	public void setOldPlantDepartment(PlantDepartment oldPlantDepartment) {
		this.oldPlantDepartment = oldPlantDepartment;
	}

	public boolean isOnlyProcessed() {
		return onlyProcessed;
	}

	public void setOnlyProcessed(boolean onlyProcessed) {
		this.onlyProcessed = onlyProcessed;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getOriginalAmount() {
		return originalAmount;
	}

	public void setOriginalAmount(int originalAmount) {
		this.originalAmount = originalAmount;
	}

	public boolean isOutstanding() {
		return outstanding;
	}

	public void setOutstanding(boolean outstanding) {
		this.outstanding = outstanding;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public int getPermanentCircInv() {
		return permanentCircInv;
	}

	public void setPermanentCircInv(int permanentCircInv) {
		this.permanentCircInv = permanentCircInv;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public Double getPrice() {
		// May return null; unboxing the result into a double throws NullPointerException in that
		// case.
		return price;
	}

	/**
	 * Accepts null to clear the price.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public int getProcessingPrio() {
		return processingPrio;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ProductConversionCPL getProductConversionCPL() {
		return productConversionCPL;
	}

	public void setProductConversionCPL(ProductConversionCPL productConversionCPL) {
		this.productConversionCPL = productConversionCPL;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public int getRqaDTO() {
		return rqaDTO;
	}

	public void setRqaDTO(int rqaDTO) {
		this.rqaDTO = rqaDTO;
	}

	public boolean isSamePlantAsPlantDepartmentFromWorkstation() {
		return samePlantAsPlantDepartmentFromWorkstation;
	}

	public void setSamePlantAsPlantDepartmentFromWorkstation(boolean samePlantAsPlantDepartmentFromWorkstation) {
		this.samePlantAsPlantDepartmentFromWorkstation = samePlantAsPlantDepartmentFromWorkstation;
	}

	public int getScrutinyStatus() {
		return scrutinyStatus;
	}

	public void setScrutinyStatus(int scrutinyStatus) {
		this.scrutinyStatus = scrutinyStatus;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public java.sql.Date getSoilCountDate() {
		return soilCountDate;
	}

	public void setSoilCountDate(java.sql.Date soilCountDate) {
		this.soilCountDate = soilCountDate;
	}

	public int getSoilCountSubType() {
		return soilCountSubType;
	}

	public void setSoilCountSubType(int soilCountSubType) {
		this.soilCountSubType = soilCountSubType;
	}

	public java.sql.Date getStockCountDate() {
		return stockCountDate;
	}

	public void setStockCountDate(java.sql.Date stockCountDate) {
		// Like the other date setters here, it keeps the caller's instance rather than a copy.
		this.stockCountDate = stockCountDate;
	}

	public int getStockCountQty() {
		return stockCountQty;
	}

	public void setStockCountQty(int stockCountQty) {
		this.stockCountQty = stockCountQty;
	}

	public boolean isUpdateRentQty() {
		return updateRentQty;
	}

	public void setUpdateRentQty(boolean updateRentQty) {
		this.updateRentQty = updateRentQty;
	}

	public WebOrderLine getWebOrderLine() {
		return webOrderLine;
	}

	public void setWebOrderLine(WebOrderLine webOrderLine) {
		this.webOrderLine = webOrderLine;
	}
}
