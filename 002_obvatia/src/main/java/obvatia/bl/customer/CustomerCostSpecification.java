/*
 * Stores one cost specification of a customer by code and description, linked through the
 * customer's numeric ID rather than an object reference.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerCostSpecification extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * New specifications count as active until setActive(false) is called.
	 */
	private boolean active = true;
	private long customerID;

	/**
	 * The only constructor, so every instance needs an ID up front. customerID starts at 0.
	 */
	public CustomerCostSpecification(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
