/*
 * Stores one product's settings at one plant as a persistent child record that can be marked
 * active or inactive. Product collects these in its plantsProductSetting list through
 * addPlantsProductSetting. Several values here use Boolean and Integer wrappers where Product
 * holds a matching value as a primitive, so null is a possible state in this class. The class only
 * stores and returns values and applies no rules between them.
 */
package obvatia.bl.product;

import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.Plant;

public class PlantProductSettings extends PersistentObject implements IPOChild, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Null is a third state beside true and false, and unboxing it, for example in an if
	 * condition, throws NullPointerException, so check for null first.
	 */
	private Boolean allowRouteAssistantAdd;
	private boolean changedForUpdate;
	private Boolean cleanRoomBatchPairScan;
	/**
	 * Starts as a space rather than the char zero value, and Product's list lookups treat 'D' on
	 * other child records as deleted.
	 */
	private char dbFlag = ' ';
	private StockRoom defaultStockroom;
	private Integer fillPercentage;
	/**
	 * The accessor is isFixedStockroom here, with a lower-case r, but Product.isFixedStockRoom
	 * uses a capital R, so code that maps one onto the other by name must use each spelling as it
	 * stands.
	 */
	private boolean fixedStockroom;
	private Integer fulfillmentGroup;
	private Integer maxCartQty;
	private Integer minApprovalQty;
	private Integer packingGroup;
	private Integer packingProductType;
	private Integer packingSequence;
	private Plant plant;
	private Product product;
	/**
	 * Unlike most numbers here this is an int, so it cannot be null and reads 0 until set.
	 */
	private int putUpType;
	private TreatmentCheckScheme treatmentCheckScheme;
	private WashingProcess washProcess;

	public PlantProductSettings() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns the wrapper itself, which may be null, not a boolean.
	 */
	public Boolean isAllowRouteAssistantAdd() {
		return allowRouteAssistantAdd;
	}

	public void setAllowRouteAssistantAdd(Boolean allowRouteAssistantAdd) {
		this.allowRouteAssistantAdd = allowRouteAssistantAdd;
	}

	public boolean isChangedForUpdate() {
		return changedForUpdate;
	}

	public void setChangedForUpdate(boolean changedForUpdate) {
		this.changedForUpdate = changedForUpdate;
	}

	public Boolean isCleanRoomBatchPairScan() {
		return cleanRoomBatchPairScan;
	}

	public void setCleanRoomBatchPairScan(Boolean cleanRoomBatchPairScan) {
		this.cleanRoomBatchPairScan = cleanRoomBatchPairScan;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public Integer getFillPercentage() {
		return fillPercentage;
	}

	public void setFillPercentage(Integer fillPercentage) {
		this.fillPercentage = fillPercentage;
	}

	public boolean isFixedStockroom() {
		return fixedStockroom;
	}

	public void setFixedStockroom(boolean fixedStockroom) {
		this.fixedStockroom = fixedStockroom;
	}

	public Integer getFulfillmentGroup() {
		return fulfillmentGroup;
	}

	public void setFulfillmentGroup(Integer fulfillmentGroup) {
		this.fulfillmentGroup = fulfillmentGroup;
	}

	public Integer getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(Integer maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	public Integer getMinApprovalQty() {
		return minApprovalQty;
	}

	public void setMinApprovalQty(Integer minApprovalQty) {
		this.minApprovalQty = minApprovalQty;
	}

	public Integer getPackingGroup() {
		return packingGroup;
	}

	public void setPackingGroup(Integer packingGroup) {
		this.packingGroup = packingGroup;
	}

	public Integer getPackingProductType() {
		return packingProductType;
	}

	/**
	 * Both overloads write the same Integer field, and an int argument is boxed. A null literal
	 * can only match the Integer overload, while an int variable or literal picks this one.
	 */
	public void setPackingProductType(int packingProductType) {
		this.packingProductType = packingProductType;
	}

	public void setPackingProductType(Integer packingProductType) {
		this.packingProductType = packingProductType;
	}

	public Integer getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(Integer packingSequence) {
		this.packingSequence = packingSequence;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public TreatmentCheckScheme getTreatmentCheckScheme() {
		return treatmentCheckScheme;
	}

	public WashingProcess getWashProcess() {
		return washProcess;
	}

	public void setWashProcess(WashingProcess washProcess) {
		this.washProcess = washProcess;
	}

	public void setTreatmentCheckScheme(TreatmentCheckScheme treatmentCheckScheme) {
		this.treatmentCheckScheme = treatmentCheckScheme;
	}
}
