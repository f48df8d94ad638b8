/*
 * Pairs a customer with a locker tracking ID string; a Locker points to one and the locker table
 * row shows that string. It is built only from an ID.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class LockerTrackingIdLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private String lockerTrackingId;

	public LockerTrackingIdLink(long id) {
		super(id);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getLockerTrackingId() {
		return lockerTrackingId;
	}

	public void setLockerTrackingId(String lockerTrackingId) {
		this.lockerTrackingId = lockerTrackingId;
	}
}
