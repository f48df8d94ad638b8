package obvatia.dto.scan;

import java.io.Serializable;

/**
 * A garment of a wearer of the customer as the web portal lists it: its ID codes, wearer, product
 * (in the web user's language), size, status, stay and last scan.
 */
public class WebUniqueItemNonPool implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uniqueItemID;
	private String primaryID;
	private String secondaryID;
	private long wearerNumber;
	private String wearerName;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String statusDescription;
	private String stayDescription;
	private java.sql.Timestamp lastScanDate;

	public WebUniqueItemNonPool() {
	}

	/** @return the item */
	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	/** @return the primary ID code */
	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	/** @return a secondary ID code, null if none */
	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	/** @return the number of the wearer */
	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	/** @return the full name of the wearer */
	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	/** @return the product code, null when the web user sees product descriptions only */
	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	/** @return the product description in the language */
	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	/** @return the size code */
	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	/** @return the status in the language */
	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	/** @return the stay in the language */
	public String getStayDescription() {
		return stayDescription;
	}

	public void setStayDescription(String stayDescription) {
		this.stayDescription = stayDescription;
	}

	/** @return the last scan */
	public java.sql.Timestamp getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(java.sql.Timestamp lastScanDate) {
		this.lastScanDate = lastScanDate;
	}
}
