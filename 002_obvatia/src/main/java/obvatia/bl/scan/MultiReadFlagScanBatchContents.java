/*
 * Serializable, display-ready line with no logic: every value is a plain string or number set by
 * the caller, so descriptions and names arrive already resolved rather than as product, customer
 * or wearer objects.
 */
package obvatia.bl.scan;

import java.io.Serializable;

/**
 * An item read in a multi-read batch for the flag scan: its ID code, product and size, the
 * customer and wearer it belongs to and its status.
 */
public class MultiReadFlagScanBatchContents implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric key of the unique item, held beside its primary ID string; it is zero until set.
	 */
	private long uniqueItemID;
	/**
	 * Text ID of the item as read or shown, kept separately from the numeric unique item key.
	 */
	private String primaryID;
	private String productDescription;
	private String sizeDescription;
	private String customerName;
	private String wearerName;
	/**
	 * Status held as text rather than a code, so it is shown exactly as the caller supplied it.
	 */
	private String statusDescription;

	public MultiReadFlagScanBatchContents() {
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
}
