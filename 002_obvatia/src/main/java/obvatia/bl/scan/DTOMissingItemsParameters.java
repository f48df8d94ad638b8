package obvatia.bl.scan;

import java.io.Serializable;

/**
 * The selection of the missing items report: the garments of the customer's wearers (any customer
 * for an ID of 0 or below) in circulation at the customer that were last scanned before the date,
 * or never.
 */
public class DTOMissingItemsParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private java.util.Date lastScanBefore;

	public DTOMissingItemsParameters() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	/** @return the date the garments were last scanned before */
	public java.util.Date getLastScanBefore() {
		return lastScanBefore;
	}

	public void setLastScanBefore(java.util.Date lastScanBefore) {
		this.lastScanBefore = lastScanBefore;
	}
}
