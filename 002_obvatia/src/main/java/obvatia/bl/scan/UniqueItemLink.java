/*
 * Holds a persistent link record for an item: a primary ID string, a planned delivery date and a
 * customer-owned flag. All three are set and read through plain accessors, without checks.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class UniqueItemLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean customerOwned;
	private Date plannedDeliveryDate;
	private String primaryID;

	public UniqueItemLink(long id) {
		super(id);
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	/**
	 * Stores the caller's Date object itself, not a copy.
	 */
	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}
}
