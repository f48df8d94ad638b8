/*
 * Extends the cleanroom batch row with in and out counts, scan dates and users, finishing method,
 * size, route, parent product and item identity. It redeclares six fields of its parent
 * (consPointName, consPointNo, departmentID, minSterilizationDate, productDescription, productID)
 * and overrides their setters without calling the parent's. Every value set through those setters
 * lands in this class's fields and is read back through the getters declared here. equalsRecord
 * compares two rows by their identifying fields without overriding equals, so hash-based
 * collections still match instances by identity.
 */
package obvatia.dto.ors;

import java.util.Objects;
import java.util.Date;

public class DTOCleanroomBatchDetails extends DTOCleanroomBatchContent {

	private static final long serialVersionUID = 1L;

	private String consPointName;
	/**
	 * Narrowed to int here although the parent holds a long, hence the cast in setConsPointNo.
	 */
	private int consPointNo;
	private int countIn;
	private int countOut;
	private int customerRelated;
	private long departmentID;
	private int diff;
	private String finishingMethodDescription;
	private long finishingMethodID;
	private String idCode;
	private Date inscanDate;
	private String inscanUser;
	/**
	 * Shadows the parent's field of the same name; getMinSterilizationDate below returns this one.
	 */
	private Date minSterilizationDate;
	private int oldCountOut;
	private Date outscanDate;
	private String outscanUser;
	private String parentProductCode;
	private String parentProductDescription;
	private long parentProductId;
	private boolean pool;
	private String productDescription;
	private long productID;
	private Date requiredSterilizationDate;
	private long routeID;
	private int scanIn;
	private int scanOut;
	private String sizeDescription;
	private long sizeID;
	private boolean sterilizationRequired;
	private int totalInForDeliveryDate;
	private int totalOutForDeliveryDate;
	private long uniqueItemId;
	private String wearerName;

	public DTOCleanroomBatchDetails() {
	}

	public void setConsPointName(String consPointName) {
		this.consPointName = consPointName;
	}

	public String getConsPointName() {
		return consPointName;
	}

	/**
	 * The cast keeps only the low 32 bits of the long, so values up to 2,147,483,647 pass
	 * unchanged, while 2,147,483,648 wraps to -2,147,483,648.
	 */
	public void setConsPointNo(long consPointNo) {
		this.consPointNo = (int) consPointNo;
	}

	public int getConsPointNo() {
		return consPointNo;
	}

	public int getCountIn() {
		return countIn;
	}

	public void setCountIn(int countIn) {
		this.countIn = countIn;
	}

	public int getCountOut() {
		return countOut;
	}

	public void setCountOut(int countOut) {
		this.countOut = countOut;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	/**
	 * Overrides the parent setter without calling it, so the parent's departmentID stays 0 and
	 * only getDepartmentID here reports the value.
	 */
	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public int getDiff() {
		return diff;
	}

	public void setDiff(int diff) {
		this.diff = diff;
	}

	public String getFinishingMethodDescription() {
		return finishingMethodDescription;
	}

	public void setFinishingMethodDescription(String finishingMethodDescription) {
		this.finishingMethodDescription = finishingMethodDescription;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	/**
	 * The inscan and outscan dates and users, the required sterilization date and the wearer name
	 * each have a setter but no getter in this class.
	 */
	public void setInscanDate(Date inscanDate) {
		this.inscanDate = inscanDate;
	}

	public void setInscanUser(String inscanUser) {
		this.inscanUser = inscanUser;
	}

	/**
	 * Stores the given Date reference itself, unlike the parent's setDeliveryDate, which copies
	 * into a new java.sql.Date.
	 */
	public void setMinSterilizationDate(Date minSterilizationDate) {
		this.minSterilizationDate = minSterilizationDate;
	}

	public Date getMinSterilizationDate() {
		return minSterilizationDate;
	}

	public int getOldCountOut() {
		return oldCountOut;
	}

	public void setOldCountOut(int oldCountOut) {
		this.oldCountOut = oldCountOut;
	}

	public void setOutscanDate(Date outscanDate) {
		this.outscanDate = outscanDate;
	}

	public void setOutscanUser(String outscanUser) {
		this.outscanUser = outscanUser;
	}

	public String getParentProductCode() {
		return parentProductCode;
	}

	public void setParentProductCode(String parentProductCode) {
		this.parentProductCode = parentProductCode;
	}

	public String getParentProductDescription() {
		return parentProductDescription;
	}

	public void setParentProductDescription(String parentProductDescription) {
		this.parentProductDescription = parentProductDescription;
	}

	public long getParentProductId() {
		return parentProductId;
	}

	public void setParentProductId(long parentProductId) {
		this.parentProductId = parentProductId;
	}

	public boolean isPool() {
		return pool;
	}

	public void setPool(boolean pool) {
		this.pool = pool;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getProductID() {
		return productID;
	}

	public void setRequiredSterilizationDate(Date requiredSterilizationDate) {
		this.requiredSterilizationDate = requiredSterilizationDate;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public int getScanIn() {
		return scanIn;
	}

	public void setScanIn(int scanIn) {
		this.scanIn = scanIn;
	}

	public int getScanOut() {
		return scanOut;
	}

	public void setScanOut(int scanOut) {
		this.scanOut = scanOut;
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

	public boolean isSterilizationRequired() {
		return sterilizationRequired;
	}

	public void setSterilizationRequired(boolean sterilizationRequired) {
		this.sterilizationRequired = sterilizationRequired;
	}

	public int getTotalInForDeliveryDate() {
		return totalInForDeliveryDate;
	}

	public void setTotalInForDeliveryDate(int totalInForDeliveryDate) {
		this.totalInForDeliveryDate = totalInForDeliveryDate;
	}

	public int getTotalOutForDeliveryDate() {
		return totalOutForDeliveryDate;
	}

	public void setTotalOutForDeliveryDate(int totalOutForDeliveryDate) {
		this.totalOutForDeliveryDate = totalOutForDeliveryDate;
	}

	public long getUniqueItemId() {
		return uniqueItemId;
	}

	public void setUniqueItemId(long uniqueItemId) {
		this.uniqueItemId = uniqueItemId;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	/** @return true when the other row stands for the same item line (same product, size, finishing method, department, route and item) */
	public boolean equalsRecord(DTOCleanroomBatchDetails other) {
		// Returns false for null, then compares the numeric identifiers with == and idCode with
		// Objects.equals, so two null ID codes count as equal while one null and one non-null do
		// not. Counts, dates, users and descriptions are not compared. Two rows with productID 5,
		// sizeID 2, finishingMethodID 3, departmentID 7, routeID 1, parentProductId 0,
		// uniqueItemId 0 and idCode null are therefore the same record even if one has countIn 4
		// and the other countIn 9. Fields held only by the parent class take no part.
		return other != null && productID == other.productID && sizeID == other.sizeID
				&& finishingMethodID == other.finishingMethodID && departmentID == other.departmentID
				&& routeID == other.routeID && parentProductId == other.parentProductId
				&& uniqueItemId == other.uniqueItemId && Objects.equals(idCode, other.idCode);
	}
}
