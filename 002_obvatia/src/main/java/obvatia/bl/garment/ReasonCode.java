/*
 * Persistent reason code holding a code, a description and a set of flags and integer settings as
 * plain fields, plus a map from business unit ID to a default stockroom. Apart from the stockroom
 * map methods and the combined code-and-description text, every member only stores or returns one
 * field. An instance made by the ID constructor carries just its ID until its other fields are
 * set.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class ReasonCode extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private boolean correctDeliveryHistory;

	private int chargeResidualInsurance;
	private boolean specialSizeCharge;

	private boolean affectCurrentInvoice;
	private boolean allowPrepCharges;
	private boolean bypassInsuranceOnRA;
	private int cancelInvoice;
	private boolean chargeEmblem;
	private boolean chargeResidualValue;
	private String code;
	private boolean customerUndelivered;
	private String description;
	private boolean excludeExcessCharge;
	private boolean excludeScrutinyCheck;
	private boolean firstIssue;
	private boolean garmentReason;
	private int inventoryTrigger;
	private int invoiceAdjustment;
	/**
	 * Boxed, unlike the int settings around it, so null can stand for no category; unboxing the
	 * getter's result into an int throws NullPointerException when it is null.
	 */
	private Integer invoiceCategory;
	private boolean linenReason;
	private String priorityDescription;
	private boolean sampleIssue;
	private boolean stockInventoryTransaction;

	public ReasonCode() {
	}

	/**
	 * Sets only the ID through the superclass; every field declared here keeps its Java default
	 * (false, 0 or null) and the stockroom map starts empty.
	 */
	public ReasonCode(long id) {
		super(id);
	}

	public boolean isAffectCurrentInvoice() {
		return affectCurrentInvoice;
	}

	public boolean isAllowPrepCharges() {
		return allowPrepCharges;
	}

	public boolean isBypassInsuranceOnRA() {
		return bypassInsuranceOnRA;
	}

	public int getCancelInvoice() {
		return cancelInvoice;
	}

	public boolean isChargeEmblem() {
		return chargeEmblem;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isCustomerUndelivered() {
		return customerUndelivered;
	}

	public String getDescription() {
		return description;
	}

	public boolean isExcludeExcessCharge() {
		return excludeExcessCharge;
	}

	public boolean isExcludeScrutinyCheck() {
		return excludeScrutinyCheck;
	}

	public boolean isFirstIssue() {
		return firstIssue;
	}

	public void setFirstIssue(boolean firstIssue) {
		this.firstIssue = firstIssue;
	}

	public boolean isGarmentReason() {
		return garmentReason;
	}

	public int getInventoryTrigger() {
		return inventoryTrigger;
	}

	public void setInventoryTrigger(int inventoryTrigger) {
		this.inventoryTrigger = inventoryTrigger;
	}

	public int getInvoiceAdjustment() {
		return invoiceAdjustment;
	}

	public Integer getInvoiceCategory() {
		return invoiceCategory;
	}

	public boolean isLinenReason() {
		return linenReason;
	}

	public String getPriorityDescription() {
		return priorityDescription;
	}

	public void setPriorityDescription(String priorityDescription) {
		this.priorityDescription = priorityDescription;
	}

	public boolean isSampleIssue() {
		return sampleIssue;
	}

	public boolean isStockInventoryTransaction() {
		return stockInventoryTransaction;
	}

	public void setAffectCurrentInvoice(boolean affectCurrentInvoice) {
		this.affectCurrentInvoice = affectCurrentInvoice;
	}

	public void setAllowPrepCharges(boolean allowPrepCharges) {
		this.allowPrepCharges = allowPrepCharges;
	}

	public void setBypassInsuranceOnRA(boolean bypassInsuranceOnRA) {
		this.bypassInsuranceOnRA = bypassInsuranceOnRA;
	}

	public void setCancelInvoice(int cancelInvoice) {
		this.cancelInvoice = cancelInvoice;
	}

	public void setChargeEmblem(boolean chargeEmblem) {
		this.chargeEmblem = chargeEmblem;
	}

	public void setCustomerUndelivered(boolean customerUndelivered) {
		this.customerUndelivered = customerUndelivered;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExcludeExcessCharge(boolean excludeExcessCharge) {
		this.excludeExcessCharge = excludeExcessCharge;
	}

	public void setExcludeScrutinyCheck(boolean excludeScrutinyCheck) {
		this.excludeScrutinyCheck = excludeScrutinyCheck;
	}

	public void setGarmentReason(boolean garmentReason) {
		this.garmentReason = garmentReason;
	}

	public void setInvoiceAdjustment(int invoiceAdjustment) {
		this.invoiceAdjustment = invoiceAdjustment;
	}

	public void setInvoiceCategory(Integer invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public void setLinenReason(boolean linenReason) {
		this.linenReason = linenReason;
	}

	public void setSampleIssue(boolean sampleIssue) {
		this.sampleIssue = sampleIssue;
	}

	public void setStockInventoryTransaction(boolean stockInventoryTransaction) {
		this.stockInventoryTransaction = stockInventoryTransaction;
	}

	public void setChargeResidualInsurance(int chargeResidualInsurance) {
		this.chargeResidualInsurance = chargeResidualInsurance;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	/** whether a delivery corrected with this reason also corrects the delivery history */
	public boolean isCorrectDeliveryHistory() {
		return correctDeliveryHistory;
	}

	/** default stockroom of this reason code per business unit id (STOCKROOMSPERREASONCODE) */
	private java.util.Map<Long, StockRoom> defaultStockroomsPerBU = new java.util.HashMap<>();

	/** @return the default stockroom of this reason code for the business unit, or null */
	public StockRoom getDefaultStockroom(obvatia.bl.plant.BusinessUnit bu) {
		// A null unit gives null without touching the map; otherwise the lookup is by the unit's
		// ID, so a unit with no entry, or one stored with a null stockroom, also gives null.
		return bu == null ? null : defaultStockroomsPerBU.get(bu.getID());
	}

	public void setDefaultStockroom(obvatia.bl.plant.BusinessUnit bu, StockRoom stockRoom) {
		// The unit must not be null, since its ID is read with no check; a second call for the
		// same unit ID replaces the earlier stockroom, and passing a null stockroom stores a null
		// value that later reads as null.
		defaultStockroomsPerBU.put(bu.getID(), stockRoom);
	}

	/** @return the default stockroom per business unit ID, with whether it is fixed */
	public java.util.Map<Long, StockRoom> getDefaultStockroomsPerBU() {
		// Hands out the map itself rather than a copy, so entries put or removed through it change
		// this reason code's defaults directly.
		return defaultStockroomsPerBU;
	}

	/** @return the code and description of the reason code in one text */
	public String getDetailStrDesc() {
		// Each null part becomes empty text and the single space is always kept: code A1 with no
		// description gives "A1 ", and both parts null give " ".
		return (getCode() == null ? "" : getCode()) + " " + (getDescription() == null ? "" : getDescription());
	}
}
