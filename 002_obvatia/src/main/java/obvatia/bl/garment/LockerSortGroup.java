/*
 * Describes a sort group of lockers by number and description, with an active flag; a Locker
 * refers to one, and the locker table row shows its number, description and active state.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObject;

public class LockerSortGroup extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String description;
	private int lockerSortGroupNumber;
	/**
	 * Kept as a plain ID rather than a Customer reference; 0 until set.
	 */
	private long customerID;

	public LockerSortGroup() {
	}

	public LockerSortGroup(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLockerSortGroupNumber() {
		return lockerSortGroupNumber;
	}

	public void setLockerSortGroupNumber(int lockerSortGroupNumber) {
		this.lockerSortGroupNumber = lockerSortGroupNumber;
	}

	/** the customer whose lockers the group sorts */
	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
