/*
 * Holds one line of a work order as a persistent object: the product, size and finishing chosen,
 * quantity counters (ordered, picked, filled, returned and others), dates, pricing, sales staff,
 * and links to emblems, stock rooms and modifications. Nearly every member is a plain accessor
 * that stores or returns its value unchecked. The five date setters turn any java.util.Date into a
 * fresh java.sql.Date. The one lookup, getModification, walks the modification list and matches on
 * each entry's dbFlag and sequenceNumber, so that list must hold WorkOrderLineModification
 * objects.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

public class WorkOrderLine extends PersistentObject implements IPOChild, IPOActive {

	/**
	 * Serialized copies read back only when this value matches, and it stays 1 across field
	 * changes unless edited here.
	 */
	private static final long serialVersionUID = 1L;

	private int qtyPrepared;
	private int qtyReserved;

	private boolean active;
	/**
	 * Raw list with no element type, so the compiler checks nothing put into it; setAllEmblems
	 * stores the caller's list itself, so later changes the caller makes to that list show up
	 * here.
	 */
	private ArrayList allEmblems;
	private ArrayList allStockRooms;
	/**
	 * getModification casts each element to WorkOrderLineModification, so any other type in this
	 * list throws ClassCastException once the scan reaches it.
	 */
	private ArrayList allWorkOrderLineModification;
	private int approvalStatus;
	private int auxiliaryStatus;
	private int availability;
	private boolean codeUniquely;
	/**
	 * Date fields are kept as java.sql.Date and their setters convert the java.util.Date they get;
	 * a java.sql.Date built from milliseconds keeps the time of day in its value, though its
	 * toString shows only the date.
	 */
	private java.sql.Date completionDate;
	/**
	 * Starts as a space rather than the char default of zero; getModification reads the same kind
	 * of flag on each modification and passes over those set to 'D'.
	 */
	private char dbFlag = ' ';
	/**
	 * Held as a numeric ID, unlike requestedGrade, which holds a QualityGrade object.
	 */
	private long defaultGradeID;
	private Supplier defaultSupplier;
	private boolean directEmbroidery;
	private double discount;
	private EmblemTemplate emblemTemplate;
	private int executedBy;
	private java.sql.Date expectedDate;
	private FinishingMethod finishingMethod;
	private boolean fromPLPC;
	/**
	 * An Integer rather than an int, so it can be null; it starts null until one of the two
	 * setters is called.
	 */
	private Integer fulfillmentGroup;
	/**
	 * The setter and getter hand over the same list object, with no copy made in either direction.
	 */
	private ArrayList<Long> garmentSalesHistoryIDs;
	private int initialIssued;
	private String instructions;
	private java.sql.Date internalShippingDate;
	private int manualPriceChange;
	private WearerInventory oldWearerInventory;
	private boolean outOfServiceProduct;
	private WearerInventory phaseInWearerInventory;
	private int polSequenceNumber;
	private int prewash;
	private Product product;
	private PurchaseOrderLine purchaseOrderLine;
	/**
	 * Holds a PurchaseRequest object, not a number, whatever the name says.
	 */
	private PurchaseRequest purchaseRequestID;
	/**
	 * Like the other quantity fields, a plain int: setters take any value, negatives included, and
	 * nothing in this class checks one count against another, such as filled against ordered.
	 */
	private int qtyFirstDelivery;
	private int qtyMounted;
	private int quantityCancelled;
	private int quantityFilled;
	private int quantityOrdered;
	private int quantityPendingOrder;
	private int quantityPhaseIn;
	private int quantityPicked;
	private int quantityReturned;
	private int quantitySubstitute;
	private int quantityTODO;
	private int quantityToBeCredited;
	private ReasonCode reasonCode;
	private RentalQuantityAdjustment rentalQuantityAdjustment;
	private int replaceOption;
	private int replenishmentSequenceNumber;
	private QualityGrade requestedGrade;
	private java.sql.Date slaDeliveryDate;
	private Employee salesEmployee1;
	private Employee salesEmployee2;
	private boolean salesItem;
	private double salesPrice;
	private int salesPriceOrigin;
	private SizeDefinition sizeDefinition;
	private java.sql.Date startRentDate;
	private boolean startService;
	private boolean toBeMounted;
	private double totalNetAmount;
	private int wearerGarmentBudgetValue;
	private WorkOrder workOrder;

	public WorkOrderLine() {
	}

	/**
	 * Hands the ID to PersistentObject; every field of this class still starts at zero, false or
	 * null, except dbFlag.
	 */
	public WorkOrderLine(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public ArrayList getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(ArrayList allEmblems) {
		this.allEmblems = allEmblems;
	}

	public ArrayList getAllStockRooms() {
		return allStockRooms;
	}

	public void setAllStockRooms(ArrayList allStockRooms) {
		this.allStockRooms = allStockRooms;
	}

	public ArrayList getAllWorkOrderLineModification() {
		return allWorkOrderLineModification;
	}

	public void setAllWorkOrderLineModification(ArrayList allWorkOrderLineModification) {
		this.allWorkOrderLineModification = allWorkOrderLineModification;
	}

	/** @return the modification at the given position (from 1) of this line, or null */
	public WorkOrderLineModification getModification(short sequenceNumber) {
		// With no list set the method returns null rather than throwing a NullPointerException.
		if (allWorkOrderLineModification != null) {
			for (Object o : allWorkOrderLineModification) {
				WorkOrderLineModification modification = (WorkOrderLineModification) o;
				// Entries flagged 'D' are passed over, and the first remaining entry in list order
				// with an equal sequenceNumber wins; for entries [seq 2 flag 'D', seq 2 flag ' ',
				// seq 2 flag ' '] and argument 2, the second entry is returned.
				if (modification.getDbFlag() != 'D' && modification.getSequenceNumber() == sequenceNumber)
					return modification;
			}
		}
		// Reached for an empty list, or when every entry is either flagged 'D' or has another
		// sequence number.
		return null;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public void setAuxiliaryStatus(int auxiliaryStatus) {
		this.auxiliaryStatus = auxiliaryStatus;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	/**
	 * Returns the stored object itself, so a caller who calls setTime on it changes this line's
	 * completion date.
	 */
	public java.sql.Date getCompletionDate() {
		return completionDate;
	}

	/**
	 * Copies the milliseconds into a new java.sql.Date, so later changes to the caller's Date do
	 * not reach this line, and null clears the field; a java.util.Date at 14:30 becomes a
	 * java.sql.Date with the same millisecond value, time of day included.
	 */
	public void setCompletionDate(java.util.Date completionDate) {
		this.completionDate = completionDate == null ? null : new java.sql.Date(completionDate.getTime());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public long getDefaultGradeID() {
		return defaultGradeID;
	}

	public void setDefaultGradeID(long defaultGradeID) {
		this.defaultGradeID = defaultGradeID;
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

	public void setDirectEmbroidery(boolean directEmbroidery) {
		this.directEmbroidery = directEmbroidery;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public java.sql.Date getExpectedDate() {
		return expectedDate;
	}

	public void setExpectedDate(java.util.Date expectedDate) {
		// Converts the same way as setCompletionDate; the internal shipping, SLA delivery and
		// start rent setters below do likewise.
		this.expectedDate = expectedDate == null ? null : new java.sql.Date(expectedDate.getTime());
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isFromPLPC() {
		return fromPLPC;
	}

	public void setFromPLPC(boolean fromPLPC) {
		this.fromPLPC = fromPLPC;
	}

	/**
	 * May return null, since the field starts null and the Integer setter accepts null; unboxing
	 * that result into an int throws NullPointerException.
	 */
	public Integer getFulfillmentGroup() {
		return fulfillmentGroup;
	}

	/**
	 * Autoboxes the int. A call with a literal null picks the Integer overload below, while an int
	 * argument picks this one.
	 */
	public void setFulfillmentGroup(int fulfillmentGroup) {
		this.fulfillmentGroup = fulfillmentGroup;
	}

	public void setFulfillmentGroup(Integer fulfillmentGroup) {
		this.fulfillmentGroup = fulfillmentGroup;
	}

	public ArrayList<Long> getGarmentSalesHistoryIDs() {
		return garmentSalesHistoryIDs;
	}

	public int getInitialIssued() {
		return initialIssued;
	}

	public void setInitialIssued(int initialIssued) {
		this.initialIssued = initialIssued;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public java.sql.Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public void setInternalShippingDate(java.util.Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate == null ? null : new java.sql.Date(internalShippingDate.getTime());
	}

	public int getManualPriceChange() {
		return manualPriceChange;
	}

	public void setManualPriceChange(int manualPriceChange) {
		this.manualPriceChange = manualPriceChange;
	}

	public WearerInventory getOldWearerInventory() {
		return oldWearerInventory;
	}

	public void setOldWearerInventory(WearerInventory oldWearerInventory) {
		this.oldWearerInventory = oldWearerInventory;
	}

	public boolean isOutOfServiceProduct() {
		return outOfServiceProduct;
	}

	public void setOutOfServiceProduct(boolean outOfServiceProduct) {
		this.outOfServiceProduct = outOfServiceProduct;
	}

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory) {
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public int getPolSequenceNumber() {
		return polSequenceNumber;
	}

	public void setPolSequenceNumber(int polSequenceNumber) {
		this.polSequenceNumber = polSequenceNumber;
	}

	public int getPrewash() {
		return prewash;
	}

	public void setPrewash(int prewash) {
		this.prewash = prewash;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public PurchaseRequest getPurchaseRequestID() {
		return purchaseRequestID;
	}

	public void setPurchaseRequestID(PurchaseRequest purchaseRequestID) {
		this.purchaseRequestID = purchaseRequestID;
	}

	public int getQtyFirstDelivery() {
		return qtyFirstDelivery;
	}

	public void setQtyFirstDelivery(int qtyFirstDelivery) {
		this.qtyFirstDelivery = qtyFirstDelivery;
	}

	public int getQtyMounted() {
		return qtyMounted;
	}

	public void setQtyMounted(int qtyMounted) {
		this.qtyMounted = qtyMounted;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityPendingOrder() {
		return quantityPendingOrder;
	}

	public void setQuantityPendingOrder(int quantityPendingOrder) {
		this.quantityPendingOrder = quantityPendingOrder;
	}

	public int getQuantityPhaseIn() {
		return quantityPhaseIn;
	}

	public void setQuantityPhaseIn(int quantityPhaseIn) {
		this.quantityPhaseIn = quantityPhaseIn;
	}

	public int getQuantityPicked() {
		return quantityPicked;
	}

	public void setQuantityPicked(int quantityPicked) {
		this.quantityPicked = quantityPicked;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public int getQuantitySubstitute() {
		return quantitySubstitute;
	}

	public void setQuantitySubstitute(int quantitySubstitute) {
		this.quantitySubstitute = quantitySubstitute;
	}

	public int getQuantityTODO() {
		return quantityTODO;
	}

	public int getQuantityToBeCredited() {
		return quantityToBeCredited;
	}

	public void setQuantityToBeCredited(int quantityToBeCredited) {
		this.quantityToBeCredited = quantityToBeCredited;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public RentalQuantityAdjustment getRentalQuantityAdjustment() {
		return rentalQuantityAdjustment;
	}

	public void setRentalQuantityAdjustment(RentalQuantityAdjustment rentalQuantityAdjustment) {
		this.rentalQuantityAdjustment = rentalQuantityAdjustment;
	}

	public int getReplaceOption() {
		return replaceOption;
	}

	public void setReplaceOption(int replaceOption) {
		this.replaceOption = replaceOption;
	}

	public int getReplenishmentSequenceNumber() {
		return replenishmentSequenceNumber;
	}

	public void setReplenishmentSequenceNumber(int replenishmentSequenceNumber) {
		this.replenishmentSequenceNumber = replenishmentSequenceNumber;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public java.sql.Date getSLADeliveryDate() {
		return slaDeliveryDate;
	}

	public void setSLADeliveryDate(java.util.Date slaDeliveryDate) {
		this.slaDeliveryDate = slaDeliveryDate == null ? null : new java.sql.Date(slaDeliveryDate.getTime());
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public boolean isSalesItem() {
		return salesItem;
	}

	public void setSalesItem(boolean salesItem) {
		this.salesItem = salesItem;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public int getSalesPriceOrigin() {
		return salesPriceOrigin;
	}

	public void setSalesPriceOrigin(int salesPriceOrigin) {
		this.salesPriceOrigin = salesPriceOrigin;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public java.sql.Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(java.util.Date startRentDate) {
		this.startRentDate = startRentDate == null ? null : new java.sql.Date(startRentDate.getTime());
	}

	public boolean isStartService() {
		return startService;
	}

	public void setStartService(boolean startService) {
		this.startService = startService;
	}

	public boolean isToBeMounted() {
		return toBeMounted;
	}

	public void setToBeMounted(boolean toBeMounted) {
		this.toBeMounted = toBeMounted;
	}

	public void setTotalNetAmount(double totalNetAmount) {
		this.totalNetAmount = totalNetAmount;
	}

	public int getWearerGarmentBudgetValue() {
		return wearerGarmentBudgetValue;
	}

	public void setWearerGarmentBudgetValue(int wearerGarmentBudgetValue) {
		this.wearerGarmentBudgetValue = wearerGarmentBudgetValue;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	/**
	 * Only stores the reference; this method makes no other change, to the work order or anywhere
	 * else.
	 */
	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setGarmentSalesHistoryIDs(ArrayList<Long> garmentSalesHistoryIDs) {
		this.garmentSalesHistoryIDs = garmentSalesHistoryIDs;
	}

	public void setQuantityTODO(int quantityTODO) {
		this.quantityTODO = quantityTODO;
	}

	public void setQtyPrepared(int qtyPrepared) {
		this.qtyPrepared = qtyPrepared;
	}

	public void setQtyReserved(int qtyReserved) {
		this.qtyReserved = qtyReserved;
	}
}
