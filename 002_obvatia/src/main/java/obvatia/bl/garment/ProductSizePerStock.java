/*
 * Holds one stock snapshot for a product size: quantity counts such as in stock, available,
 * allocated, blocked, picked, reserved and in transit, plus the size, quality grade and stock
 * definition IDs and a group of OOS-prefixed fields. It is a Serializable bean of private fields
 * with a getter and a setter each, and no method reads any field other than its own. No value is
 * derived from another, so the caller that fills it decides whether the counts agree. Any field
 * the caller never sets keeps the Java default: 0, false or null.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import java.util.Date;

public class ProductSizePerStock implements Serializable {

	/**
	 * The version ID is fixed, so Java serialization still accepts streams written before a
	 * compatible field change. After an incompatible change, old streams will not deserialize
	 * cleanly unless this number is raised.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This and the other long counts below are stored exactly as set. No code here recomputes
	 * available from inStock minus allocations, blocked, picked or reservedQty, or adds in
	 * transitIn, transitOut or truck. Callers that need those to agree must set them together.
	 */
	private long allocations;
	private long available;
	private long blocked;
	private boolean defectItem;
	private boolean dummy;
	private long economicQty;
	private String gradeCode;
	private long inStock;
	private long maxQty;
	private long minQty;
	private boolean newGarment;
	/**
	 * The setter stores the caller's Date object itself, not a copy, so changing that Date later
	 * also changes this field.
	 */
	private Date oosDate;
	private long oosSystemUserID;
	private String ooSremark;
	private int ooSsequencenumber;
	private int ooSstatus;
	private long ooSstockReservationPerGradeID;
	private long picked;
	private int productConsumptionRanking;
	private long productID;
	private long qualityGradeID;
	private long reservedQty;
	private String sizeCode;
	private String sizeDescription;
	private long sizeID;
	private long stockDefinitionPerItemID;
	private int stockValMethod;
	private long transitIn;
	private long transitOut;
	private long truck;

	/**
	 * Sets nothing, so a new instance has 0 for every count and ID, false for every flag and null
	 * for the strings and the date.
	 */
	public ProductSizePerStock() {
	}

	public long getAllocations() {
		return allocations;
	}

	public void setAllocations(long allocations) {
		this.allocations = allocations;
	}

	public long getAvailable() {
		return available;
	}

	public void setAvailable(long available) {
		this.available = available;
	}

	public long getBlocked() {
		return blocked;
	}

	public void setBlocked(long blocked) {
		this.blocked = blocked;
	}

	public boolean isDefectItem() {
		return defectItem;
	}

	public void setDefectItem(boolean defectItem) {
		this.defectItem = defectItem;
	}

	public boolean isDummy() {
		return dummy;
	}

	public long getEconomicQty() {
		return economicQty;
	}

	public void setEconomicQty(long economicQty) {
		this.economicQty = economicQty;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public long getInStock() {
		return inStock;
	}

	public void setInStock(long inStock) {
		this.inStock = inStock;
	}

	public long getMaxQty() {
		return maxQty;
	}

	public void setMaxQty(long maxQty) {
		this.maxQty = maxQty;
	}

	public long getMinQty() {
		return minQty;
	}

	public void setMinQty(long minQty) {
		this.minQty = minQty;
	}

	public boolean isNewGarment() {
		return newGarment;
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	/**
	 * JavaBeans introspection turns these accessor names into the property names "OOSDate",
	 * "OOSSystemUserID", "OOSremark" and so on, because the first two letters stay upper case.
	 * Those names do not match the field names, so mapping by property name has to use the
	 * accessor form.
	 */
	public Date getOOSDate() {
		return oosDate;
	}

	public void setOOSDate(Date oosDate) {
		this.oosDate = oosDate;
	}

	public long getOOSSystemUserID() {
		return oosSystemUserID;
	}

	public void setOOSSystemUserID(long oosSystemUserID) {
		this.oosSystemUserID = oosSystemUserID;
	}

	public String getOOSremark() {
		return ooSremark;
	}

	public void setOOSremark(String ooSremark) {
		this.ooSremark = ooSremark;
	}

	public int getOOSsequencenumber() {
		return ooSsequencenumber;
	}

	public void setOOSsequencenumber(int ooSsequencenumber) {
		this.ooSsequencenumber = ooSsequencenumber;
	}

	public int getOOSstatus() {
		return ooSstatus;
	}

	public void setOOSstatus(int ooSstatus) {
		this.ooSstatus = ooSstatus;
	}

	public long getOOSstockReservationPerGradeID() {
		return ooSstockReservationPerGradeID;
	}

	public void setOOSstockReservationPerGradeID(long ooSstockReservationPerGradeID) {
		this.ooSstockReservationPerGradeID = ooSstockReservationPerGradeID;
	}

	public long getPicked() {
		return picked;
	}

	public void setPicked(long picked) {
		this.picked = picked;
	}

	public int getProductConsumptionRanking() {
		return productConsumptionRanking;
	}

	public void setProductConsumptionRanking(int productConsumptionRanking) {
		this.productConsumptionRanking = productConsumptionRanking;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getQualityGradeID() {
		return qualityGradeID;
	}

	public void setQualityGradeID(long qualityGradeID) {
		this.qualityGradeID = qualityGradeID;
	}

	public long getReservedQty() {
		return reservedQty;
	}

	public void setReservedQty(long reservedQty) {
		this.reservedQty = reservedQty;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public long getStockDefinitionPerItemID() {
		return stockDefinitionPerItemID;
	}

	public void setStockDefinitionPerItemID(long stockDefinitionPerItemID) {
		this.stockDefinitionPerItemID = stockDefinitionPerItemID;
	}

	public int getStockValMethod() {
		return stockValMethod;
	}

	public void setStockValMethod(int stockValMethod) {
		this.stockValMethod = stockValMethod;
	}

	public long getTransitIn() {
		return transitIn;
	}

	public void setTransitIn(long transitIn) {
		this.transitIn = transitIn;
	}

	public long getTransitOut() {
		return transitOut;
	}

	public void setTransitOut(long transitOut) {
		this.transitOut = transitOut;
	}

	public long getTruck() {
		return truck;
	}

	public void setTruck(long truck) {
		this.truck = truck;
	}

	/**
	 * Writes the same dummy flag that isDummy reads, so the two methods form one property even
	 * though they are not next to each other.
	 */
	public void setDummy(boolean dummy) {
		this.dummy = dummy;
	}
}
