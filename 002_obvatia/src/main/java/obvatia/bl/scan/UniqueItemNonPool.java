/*
 * Describes a unique item tied to a wearer employment, adding wearer, inventory, per-issue
 * counters and delivery details to the base item. Its distribution point, department and customer
 * getters walk outward from the wearer employment and fall back to the base class at any missing
 * link; getCustomer builds on getDepartment. Three make methods turn the item's current state into
 * new objects: a garment dispenser transaction, an issue history record and a scan that carries
 * the wearer employment link.
 */
package obvatia.bl.scan;

import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WearerEmploymentLink;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.UserSession;

public class UniqueItemNonPool extends UniqueItem implements IUniqueItemNonPool {

	private static final long serialVersionUID = 1L;

	/** the repair types the web portal offers for this item */
	private ArrayList<RepairType> allRepairTypes;
	private boolean chargedForLoss;
	private Date deliveryDate;
	private String depositStockLocation;
	private java.sql.Date endDateFreeExtra;
	private boolean freeExtraGarment;
	private int garmentSequenceNumber;
	private java.sql.Date movedDate;
	private LabelLayout nameLabelLayout;
	private WearerEmployment originalWearerEmployment;
	private WearerInventory originalWearerInventory;
	private boolean printNameLabelOnEmblemTempl;
	/**
	 * Per-issue counters are stored as given; no code in this class resets them.
	 */
	private int repairsThisIssue;
	private WorkOrderLine replacementWorkOrderLine;
	private int rewashThisIssue;
	private int washesThisIssue;
	private WearerEmployment wearerEmployment;
	private WearerInventory wearerInventory;

	public UniqueItemNonPool() {
	}

	public UniqueItemNonPool(long id) {
		super(id);
	}

	/**
	 * Passes an existing UniqueItem to the base constructor; the fields declared here start null,
	 * false or zero.
	 */
	public UniqueItemNonPool(UniqueItem uniqueItem) {
		super(uniqueItem);
	}

	public boolean isChargedForLoss() {
		return chargedForLoss;
	}

	public void setChargedForLoss(boolean chargedForLoss) {
		this.chargedForLoss = chargedForLoss;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	public java.sql.Date getEndDateFreeExtra() {
		return endDateFreeExtra;
	}

	public void setEndDateFreeExtra(java.sql.Date endDateFreeExtra) {
		this.endDateFreeExtra = endDateFreeExtra;
	}

	public boolean isFreeExtraGarment() {
		return freeExtraGarment;
	}

	public void setFreeExtraGarment(boolean freeExtraGarment) {
		this.freeExtraGarment = freeExtraGarment;
	}

	public int getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(int garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public java.sql.Date getMovedDate() {
		return movedDate;
	}

	public void setMovedDate(java.sql.Date movedDate) {
		this.movedDate = movedDate;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public WearerEmployment getOriginalWearerEmployment() {
		return originalWearerEmployment;
	}

	public void setOriginalWearerEmployment(WearerEmployment originalWearerEmployment) {
		this.originalWearerEmployment = originalWearerEmployment;
	}

	public WearerInventory getOriginalWearerInventory() {
		return originalWearerInventory;
	}

	public void setOriginalWearerInventory(WearerInventory originalWearerInventory) {
		this.originalWearerInventory = originalWearerInventory;
	}

	public void setPrintNameLabelOnEmblemTempl(boolean printNameLabelOnEmblemTempl) {
		this.printNameLabelOnEmblemTempl = printNameLabelOnEmblemTempl;
	}

	public int getRepairsThisIssue() {
		return repairsThisIssue;
	}

	public void setRepairsThisIssue(int repairsThisIssue) {
		this.repairsThisIssue = repairsThisIssue;
	}

	public WorkOrderLine getReplacementWorkOrderLine() {
		return replacementWorkOrderLine;
	}

	public void setReplacementWorkOrderLine(WorkOrderLine replacementWorkOrderLine) {
		this.replacementWorkOrderLine = replacementWorkOrderLine;
	}

	public int getRewashThisIssue() {
		return rewashThisIssue;
	}

	public void setRewashThisIssue(int rewashThisIssue) {
		this.rewashThisIssue = rewashThisIssue;
	}

	public int getWashesThisIssue() {
		return washesThisIssue;
	}

	public void setWashesThisIssue(int washesThisIssue) {
		this.washesThisIssue = washesThisIssue;
	}

	/** the ID of the wearer employment's distribution point */
	@Override
	public long getDistributionPointID() {
		// For example, if the wearer employment's distribution point has ID 17, this returns 17.
		// If either the employment or its distribution point is null, the base class's value is
		// used instead.
		WearerEmployment we = getWearerEmployment();
		return we != null && we.getDistributionPoint() != null ? we.getDistributionPoint().getID() : super.getDistributionPointID();
	}

	/** the department of the wearer employment's distribution point */
	@Override
	public Department getDepartment() {
		// Falls back to the base class if the employment, its distribution point or that point's
		// department is missing, so the first branch only ever returns a non-null department.
		WearerEmployment we = getWearerEmployment();
		return we != null && we.getDistributionPoint() != null && we.getDistributionPoint().getDepartment() != null
				? we.getDistributionPoint().getDepartment() : super.getDepartment();
	}

	/** the customer of the department */
	@Override
	public Customer getCustomer() {
		// Relies on the overridden getDepartment, so the customer follows the employment's
		// distribution point when that chain is complete and otherwise comes from the base class's
		// department. If there is no department, or it has no customer, the base class's customer
		// is returned.
		Department dep = getDepartment();
		return dep != null && dep.getCustomer() != null ? dep.getCustomer() : super.getCustomer();
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	/**
	 * The garment dispenser transaction that hands this item to its wearer, with the given status.
	 */
	public GDTransaction makeGDTransactionForIssue(long statusID) {
		// Each call builds a fresh transaction; its status is a new Status object built from the
		// given ID alone.
		GDTransaction gdTransaction = new GDTransaction();
		gdTransaction.setStatus(new Status(statusID));
		// The creation time is taken from the system clock at the moment of the call.
		gdTransaction.setCreationDate(new Date(System.currentTimeMillis()));
		gdTransaction.setBusinessUnit(getBusinessUnit());
		gdTransaction.setPrimaryID(getPrimaryID());
		gdTransaction.setNumberOfWashings(getWashesTotal());
		// The product, size and grade codes are set only when the related object exists; otherwise
		// those fields keep whatever the new transaction starts with.
		if (getProduct() != null) {
			gdTransaction.setProductCode(getProduct().getCode());
		}
		if (getSizeDefinition() != null) {
			gdTransaction.setSizeCode(getSizeDefinition().getCode());
		}
		if (getUniqueItemFixedInfo() != null && getUniqueItemFixedInfo().getQualityGrade() != null) {
			gdTransaction.setGradeCode(getUniqueItemFixedInfo().getQualityGrade().getCode());
		}
		// Wearer data comes from the current wearerEmployment, not from originalWearerEmployment.
		// The customer set here is the wearer's customer rather than the result of getCustomer().
		if (wearerEmployment != null && wearerEmployment.getWearer() != null) {
			gdTransaction.setCustomer(wearerEmployment.getWearer().getCustomer());
			gdTransaction.setWearerNumber(wearerEmployment.getWearer().getWearerNumber());
			gdTransaction.setWearerFirstName(wearerEmployment.getWearer().getFirstName());
			gdTransaction.setWearerName(wearerEmployment.getWearer().getFullName());
		}
		return gdTransaction;
	}

	/**
	 * The history record of issuing this item now to its wearer employment, for the customer, in
	 * circulation from the date, with the requested grade, free of charge or not.
	 */
	public IssueHistory makeIssueHistory(UserSession userSession, java.sql.Date inCircDate, Customer customer, long requestedGradeID,
			boolean itemFreeOfCharge) {
		// Delegates the shared fields to NonUniqueItem.makeIssueHistory. A requested grade is
		// passed only when requestedGradeID is above zero, so 0 or a negative ID passes null. With
		// no fixed info, the current grade and the reason code are also passed as null.
		IssueHistory history = NonUniqueItem.makeIssueHistory(userSession, getBusinessUnit(), customer, getRelatedCustomer(),
				inCircDate, itemFreeOfCharge, false, getUniqueItemFixedInfo() != null ? getUniqueItemFixedInfo().getQualityGrade() : null,
				requestedGradeID > 0 ? new QualityGrade(requestedGradeID) : null,
				getUniqueItemFixedInfo() != null ? getUniqueItemFixedInfo().getReasonCode() : null, getProduct(), getSizeDefinition(),
				wearerEmployment);
		// These setters run after the shared builder, so the result carries this item's own
		// object, primary ID and customer-owned value.
		history.setUniqueItem(this);
		history.setPrimaryID(getPrimaryID());
		history.setCustomerOwned(isCustomerOwned());
		return history;
	}

	/** The item's scan, with the link to the wearer employment the item is issued to. */
	@Override
	public Scan makeScan() {
		// With no wearer employment, the base class's scan is returned as it is; otherwise a new
		// link holding only the employment's ID is attached to it.
		Scan scan = super.makeScan();
		if (wearerEmployment != null) {
			scan.setWearerEmploymentLink(new WearerEmploymentLink(wearerEmployment.getID()));
		}
		return scan;
	}

	public ArrayList<RepairType> getAllRepairTypes() {
		return allRepairTypes;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through
	 * getAllRepairTypes.
	 */
	public void setAllRepairTypes(ArrayList<RepairType> allRepairTypes) {
		this.allRepairTypes = allRepairTypes;
	}
}
