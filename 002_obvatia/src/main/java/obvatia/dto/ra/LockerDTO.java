/*
 * Carries one locker record, tying a locker name and a bank to a customer ID, with an active flag
 * and its own ID, all filled one setter at a time.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class LockerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean activeYN;
	private String bank;
	private long customerID;
	private long id;
	private String locker;

	public LockerDTO() {
	}

	public void setActiveYN(boolean activeYN) {
		this.activeYN = activeYN;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}
}
