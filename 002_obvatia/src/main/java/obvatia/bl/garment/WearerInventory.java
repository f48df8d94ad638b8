/*
 * Holds one line of a wearer's inventory: the product, size and finishing method it covers, its
 * quantities (circulating, maximum, free of charge, to be returned, loss charged), its active and
 * rent-stop dates, and links to the wearer employment, contract purchase order, season and invoice
 * category. Nearly every member is a plain getter or setter with no checks, so values are stored
 * as given and callers keep them consistent. The setters for the active, inactive and temporary
 * rent-stop dates accept any java.util.Date and store a new java.sql.Date of the same
 * milliseconds, or null. getModification is the one member that searches, scanning the
 * modifications for a sequence number.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Season;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class WearerInventory extends PersistentObject implements IPOChild, IPOActive {

	/** the value of the setting LOSSCHARGEINVENTORYTYPE for a loss charge on the circulating inventory (2: on the maximum) */
	public static final int LOSS_CHARGE_IS_BASED_ON_CIRC_INV = 1;

	private static final long serialVersionUID = 1L;

	/**
	 * A separate boolean, not derived from dateActive or dateInActive; setting one of them leaves
	 * the others unchanged.
	 */
	private boolean active;
	/**
	 * Typed by the IPOPrice interface, so any price class implementing it, WearerInvPrice among
	 * them, can be held; the setter stores the reference without checks.
	 */
	private IPOPrice actualPrice;
	/**
	 * Raw list of modifications; getModification casts each element to WearerInventoryModification
	 * and passes over those flagged 'D', which stay in the list.
	 */
	private ArrayList allModifications;
	/**
	 * Stored and returned by reference, as with the other lists here, so a change a caller makes
	 * to the list is seen by everyone holding this line.
	 */
	private ArrayList allWearerInventoryCredits;
	private int changesPerWeek;
	private int circInvCOG;
	private int circInvLease;
	private int circInventory;
	private boolean continueUpdate;
	/**
	 * The purchase order and its line are separate references; setting one neither sets nor checks
	 * the other.
	 */
	private ContractPurchaseOrder contractPurchaseOrder;
	private ContractPurchaseOrderLine contractPurchaseOrderLine;
	/**
	 * Kept as java.sql.Date even though the setters accept any java.util.Date; see setDateActive
	 * for the conversion.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInActive;
	/**
	 * A space until set; the class stores its own flag without reading it, while getModification
	 * reads 'D' on a modification's flag as a reason to skip that entry.
	 */
	private char dbFlag = ' ';
	private int decreaseInventory;
	/**
	 * Raw list stored as given; nothing in the class reads its elements, so their type is up to
	 * the callers.
	 */
	private ArrayList defaultPrices;
	private int dispenseCredit;
	/**
	 * Unlike the active and rent-stop dates, these two are set from java.sql.Date directly, with
	 * no conversion or copy, so the caller's object is shared.
	 */
	private java.sql.Date dummyFlagDecreaseStartDate;
	private java.sql.Date dummyFlagStartDate;
	private InvoiceLine dummyLossChargeInvoiceLine;
	private boolean eligibleForWorkOrderGeneration;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private int freeOfChargerQty;
	/**
	 * Keyed by Double and counted in Integer; Hashtable rejects null keys and values with
	 * NullPointerException, and Double keys compare by Double.equals, so 0.0 and -0.0 are two
	 * different keys.
	 */
	private Hashtable<Double, Integer> hashLossDecreaseInv;
	private Hashtable<Double, Integer> hashLossInactivePLPC;
	private Hashtable<Double, Integer> hashLossInactiveWearer;
	private Hashtable<Double, Integer> hashLossReplacement;
	private int issuedQuit;
	/**
	 * Plain java.util.Date stored as given, not turned into java.sql.Date like dateActive, so the
	 * caller's object is shared.
	 */
	private Date lossChargeDate;
	private InvoiceLineProduct lossChargeInvoiceLine;
	private int lossChargedQty;
	private int maxFreeOfCharge;
	private int maxInventory;
	private int numberOfSubstitutes;
	/**
	 * Held beside changesPerWeek and maxInventory but fully separate: setting an old value never
	 * changes the current one, or the other way round.
	 */
	private int oldChangesPerWeek;
	private int oldMaxInventory;
	private int pendingOrder;
	private boolean personalizedGarment;
	private String phaseInProductCode;
	/**
	 * Description lists for the phase-in product and size codes, stored as given; only setters
	 * exist for them here, as for issuedQuit, numberOfSubstitutes, remove and returnedQty.
	 */
	private ArrayList<DescriptionObject> phaseInProductDescriptions;
	private String phaseInSizeCode;
	private ArrayList<DescriptionObject> phaseInSizeDescriptions;
	private Product product;
	private int qtyToBeReturnedDecreaseFree;
	private int qtyToBeReturnedDecreaseMax;
	private int qtyToBeReturnedReplacement;
	private boolean reactivate;
	private String remark;
	private int remove;
	private int rentStopDeactivatedByItem_ID;
	private String replStillToBeCharged;
	private int returnedQty;
	private Season season;
	private int selectFlagReturn;
	private SizeDefinition sizeDefinition;
	private QualityGrade specialGrade;
	private Date startDateProductConversion;
	private short swingSuitStatus;
	/**
	 * Both rent-stop dates pass through the same null-safe conversion as dateActive and are stored
	 * independently, with no ordering check between start and end.
	 */
	private java.sql.Date temporaryRentStopEndDate;
	private java.sql.Date temporaryRentStopStartDate;
	private WearerEmployment wearerEmployment;
	private WearerInvoiceCategory wearerInvoiceCategory;
	private WorkOrder workOrder;

	public WearerInventory() {
	}

	public WearerInventory(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(IPOPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public ArrayList getAllModifications() {
		return allModifications;
	}

	public void setAllModifications(ArrayList allModifications) {
		this.allModifications = allModifications;
	}

	public ArrayList getAllWearerInventoryCredits() {
		return allWearerInventoryCredits;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getCircInvCOG() {
		return circInvCOG;
	}

	public void setCircInvCOG(int circInvCOG) {
		this.circInvCOG = circInvCOG;
	}

	public int getCircInvLease() {
		return circInvLease;
	}

	public void setCircInvLease(int circInvLease) {
		this.circInvLease = circInvLease;
	}

	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public boolean isContinueUpdate() {
		return continueUpdate;
	}

	public void setContinueUpdate(boolean continueUpdate) {
		this.continueUpdate = continueUpdate;
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}

	public ContractPurchaseOrderLine getContractPurchaseOrderLine() {
		return contractPurchaseOrderLine;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.util.Date dateActive) {
		// Null stays null; otherwise a new java.sql.Date with the same milliseconds is stored,
		// e.g. a Date of 1,000 ms since the epoch becomes a java.sql.Date of 1,000 ms. Later
		// changes to the argument do not reach the field, but getDateActive returns the stored
		// object itself.
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInActive() {
		return dateInActive;
	}

	public void setDateInActive(java.util.Date dateInActive) {
		// Same conversion as setDateActive: null stays null, anything else becomes a new
		// java.sql.Date of the same milliseconds.
		this.dateInActive = dateInActive == null ? null : new java.sql.Date(dateInActive.getTime());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDecreaseInventory() {
		return decreaseInventory;
	}

	public ArrayList getDefaultPrices() {
		return defaultPrices;
	}

	public void setDefaultPrices(ArrayList defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public java.sql.Date getDummyFlagDecreaseStartDate() {
		return dummyFlagDecreaseStartDate;
	}

	public java.sql.Date getDummyFlagStartDate() {
		return dummyFlagStartDate;
	}

	public InvoiceLine getDummyLossChargeInvoiceLine() {
		return dummyLossChargeInvoiceLine;
	}

	public boolean isEligibleForWorkOrderGeneration() {
		return eligibleForWorkOrderGeneration;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getFreeOfChargerQty() {
		return freeOfChargerQty;
	}

	public void setFreeOfChargerQty(int freeOfChargerQty) {
		this.freeOfChargerQty = freeOfChargerQty;
	}

	/**
	 * Returns the table itself, not a copy, and returns null if no table was set; the other three
	 * loss tables behave the same.
	 */
	public Hashtable<Double, Integer> getHashLossDecreaseInv() {
		return hashLossDecreaseInv;
	}

	public Hashtable<Double, Integer> getHashLossInactivePLPC() {
		return hashLossInactivePLPC;
	}

	public Hashtable<Double, Integer> getHashLossInactiveWearer() {
		return hashLossInactiveWearer;
	}

	public Hashtable<Double, Integer> getHashLossReplacement() {
		return hashLossReplacement;
	}

	public void setIssuedQuit(int issuedQuit) {
		this.issuedQuit = issuedQuit;
	}

	public Date getLossChargeDate() {
		return lossChargeDate;
	}

	public void setLossChargeDate(Date lossChargeDate) {
		this.lossChargeDate = lossChargeDate;
	}

	public InvoiceLineProduct getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(InvoiceLineProduct lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public int getLossChargedQty() {
		return lossChargedQty;
	}

	public int getMaxFreeOfCharge() {
		return maxFreeOfCharge;
	}

	public void setMaxFreeOfCharge(int maxFreeOfCharge) {
		this.maxFreeOfCharge = maxFreeOfCharge;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	/** @return the modification at the given position (from 1) of this inventory line, or null */
	public WearerInventoryModification getModification(short sequenceNumber) {
		// A list that was never set is null, and the lookup then returns null instead of throwing.
		if (allModifications != null) {
			for (Object o : allModifications) {
				// The list is raw, so each element is cast; an element of another type throws
				// ClassCastException here.
				WearerInventoryModification modification = (WearerInventoryModification) o;
				// Entries flagged 'D' are passed over; the first remaining entry in list order
				// whose short sequence number equals the argument wins. Example: for [(1, 'D'),
				// (1, ' '), (1, ' ')] and argument 1, the second entry is returned.
				if (modification.getDbFlag() != 'D' && modification.getSequenceNumber() == sequenceNumber)
					return modification;
			}
		}
		// Reached on a null or empty list, when no entry has the number, or when every matching
		// entry is flagged 'D'.
		return null;
	}

	public void setNumberOfSubstitutes(int numberOfSubstitutes) {
		this.numberOfSubstitutes = numberOfSubstitutes;
	}

	public void setOldChangesPerWeek(int oldChangesPerWeek) {
		this.oldChangesPerWeek = oldChangesPerWeek;
	}

	public void setOldMaxInventory(int oldMaxInventory) {
		this.oldMaxInventory = oldMaxInventory;
	}

	public int getPendingOrder() {
		return pendingOrder;
	}

	public boolean isPersonalizedGarment() {
		return personalizedGarment;
	}

	public void setPersonalizedGarment(boolean personalizedGarment) {
		this.personalizedGarment = personalizedGarment;
	}

	public String getPhaseInProductCode() {
		return phaseInProductCode;
	}

	public void setPhaseInProductCode(String phaseInProductCode) {
		this.phaseInProductCode = phaseInProductCode;
	}

	public void setPhaseInProductDescriptions(ArrayList<DescriptionObject> phaseInProductDescriptions) {
		this.phaseInProductDescriptions = phaseInProductDescriptions;
	}

	public String getPhaseInSizeCode() {
		return phaseInSizeCode;
	}

	public void setPhaseInSizeCode(String phaseInSizeCode) {
		this.phaseInSizeCode = phaseInSizeCode;
	}

	public void setPhaseInSizeDescriptions(ArrayList<DescriptionObject> phaseInSizeDescriptions) {
		this.phaseInSizeDescriptions = phaseInSizeDescriptions;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyToBeReturnedDecreaseFree() {
		return qtyToBeReturnedDecreaseFree;
	}

	public void setQtyToBeReturnedDecreaseFree(int qtyToBeReturnedDecreaseFree) {
		this.qtyToBeReturnedDecreaseFree = qtyToBeReturnedDecreaseFree;
	}

	public int getQtyToBeReturnedDecreaseMax() {
		return qtyToBeReturnedDecreaseMax;
	}

	public void setQtyToBeReturnedDecreaseMax(int qtyToBeReturnedDecreaseMax) {
		this.qtyToBeReturnedDecreaseMax = qtyToBeReturnedDecreaseMax;
	}

	public int getQtyToBeReturnedReplacement() {
		return qtyToBeReturnedReplacement;
	}

	public void setQtyToBeReturnedReplacement(int qtyToBeReturnedReplacement) {
		this.qtyToBeReturnedReplacement = qtyToBeReturnedReplacement;
	}

	public boolean isReactivate() {
		return reactivate;
	}

	public void setReactivate(boolean reactivate) {
		this.reactivate = reactivate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRemove(int remove) {
		this.remove = remove;
	}

	public int getRentStopDeactivatedByItem_ID() {
		return rentStopDeactivatedByItem_ID;
	}

	public void setRentStopDeactivatedByItem_ID(int rentStopDeactivatedByItem_ID) {
		this.rentStopDeactivatedByItem_ID = rentStopDeactivatedByItem_ID;
	}

	public String getReplStillToBeCharged() {
		return replStillToBeCharged;
	}

	public void setReplStillToBeCharged(String replStillToBeCharged) {
		this.replStillToBeCharged = replStillToBeCharged;
	}

	public void setReturnedQty(int returnedQty) {
		this.returnedQty = returnedQty;
	}

	public Season getSeason() {
		return season;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public int getSelectFlagReturn() {
		return selectFlagReturn;
	}

	public void setSelectFlagReturn(int selectFlagReturn) {
		this.selectFlagReturn = selectFlagReturn;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public QualityGrade getSpecialGrade() {
		return specialGrade;
	}

	public void setSpecialGrade(QualityGrade specialGrade) {
		this.specialGrade = specialGrade;
	}

	public Date getStartDateProductConversion() {
		return startDateProductConversion;
	}

	public void setStartDateProductConversion(Date startDateProductConversion) {
		this.startDateProductConversion = startDateProductConversion;
	}

	public short getSwingSuitStatus() {
		return swingSuitStatus;
	}

	public void setSwingSuitStatus(short swingSuitStatus) {
		this.swingSuitStatus = swingSuitStatus;
	}

	public java.sql.Date getTemporaryRentStopEndDate() {
		return temporaryRentStopEndDate;
	}

	public void setTemporaryRentStopEndDate(java.util.Date temporaryRentStopEndDate) {
		// Null stays null; otherwise a new java.sql.Date of the same milliseconds, as for the
		// other rent-stop date.
		this.temporaryRentStopEndDate = temporaryRentStopEndDate == null ? null : new java.sql.Date(temporaryRentStopEndDate.getTime());
	}

	public java.sql.Date getTemporaryRentStopStartDate() {
		return temporaryRentStopStartDate;
	}

	public void setTemporaryRentStopStartDate(java.util.Date temporaryRentStopStartDate) {
		this.temporaryRentStopStartDate = temporaryRentStopStartDate == null ? null : new java.sql.Date(temporaryRentStopStartDate.getTime());
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WearerInvoiceCategory getWearerInvoiceCategory() {
		return wearerInvoiceCategory;
	}

	public void setWearerInvoiceCategory(WearerInvoiceCategory wearerInvoiceCategory) {
		this.wearerInvoiceCategory = wearerInvoiceCategory;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllWearerInventoryCredits(ArrayList allWearerInventoryCredits) {
		this.allWearerInventoryCredits = allWearerInventoryCredits;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public void setContractPurchaseOrderLine(ContractPurchaseOrderLine contractPurchaseOrderLine) {
		this.contractPurchaseOrderLine = contractPurchaseOrderLine;
	}

	public void setDecreaseInventory(int decreaseInventory) {
		this.decreaseInventory = decreaseInventory;
	}

	/**
	 * Stores the caller's java.sql.Date itself, with no copy, unlike setDateActive.
	 */
	public void setDummyFlagDecreaseStartDate(java.sql.Date dummyFlagDecreaseStartDate) {
		this.dummyFlagDecreaseStartDate = dummyFlagDecreaseStartDate;
	}

	public void setDummyFlagStartDate(java.sql.Date dummyFlagStartDate) {
		this.dummyFlagStartDate = dummyFlagStartDate;
	}

	public void setDummyLossChargeInvoiceLine(InvoiceLine dummyLossChargeInvoiceLine) {
		this.dummyLossChargeInvoiceLine = dummyLossChargeInvoiceLine;
	}

	public void setEligibleForWorkOrderGeneration(boolean eligibleForWorkOrderGeneration) {
		this.eligibleForWorkOrderGeneration = eligibleForWorkOrderGeneration;
	}

	/**
	 * Stores the given table itself; later puts by the caller show up through
	 * getHashLossDecreaseInv.
	 */
	public void setHashLossDecreaseInv(Hashtable<Double, Integer> hashLossDecreaseInv) {
		this.hashLossDecreaseInv = hashLossDecreaseInv;
	}

	public void setHashLossInactivePLPC(Hashtable<Double, Integer> hashLossInactivePLPC) {
		this.hashLossInactivePLPC = hashLossInactivePLPC;
	}

	public void setHashLossInactiveWearer(Hashtable<Double, Integer> hashLossInactiveWearer) {
		this.hashLossInactiveWearer = hashLossInactiveWearer;
	}

	public void setHashLossReplacement(Hashtable<Double, Integer> hashLossReplacement) {
		this.hashLossReplacement = hashLossReplacement;
	}

	public void setLossChargedQty(int lossChargedQty) {
		this.lossChargedQty = lossChargedQty;
	}

	public void setPendingOrder(int pendingOrder) {
		this.pendingOrder = pendingOrder;
	}
}
