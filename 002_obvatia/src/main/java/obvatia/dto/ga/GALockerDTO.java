/*
 * Collects one locker's values through setters only: locker ID, tracking ID, customer ID, wearer
 * name, bank locker text and an active flag. No getters are declared. Each setter stores its
 * argument unchanged, so null strings pass through.
 */
package obvatia.dto.ga;

import java.io.Serializable;

public class GALockerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String bankLocker;
	private long customerID;
	private long lockerID;
	private String lockerTrackingID;
	private String wearerName;

	public GALockerDTO() {
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setBankLocker(String bankLocker) {
		this.bankLocker = bankLocker;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setLockerID(long lockerID) {
		this.lockerID = lockerID;
	}

	public void setLockerTrackingID(String lockerTrackingID) {
		this.lockerTrackingID = lockerTrackingID;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}
}
