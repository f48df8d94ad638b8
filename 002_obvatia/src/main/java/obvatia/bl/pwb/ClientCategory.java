/*
 * Holds one client category of a customer: a code, a description, the owning Customer and a list
 * of inventories, all set and read through plain accessors.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class ClientCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList, so its element type is not fixed here. getAllInventories returns the stored
	 * list itself, so changes made by callers show up in this object.
	 */
	private ArrayList allInventories;
	private String categoryCode;
	private Customer customer;
	private String description;

	public ClientCategory() {
	}

	public ClientCategory(long id) {
		super(id);
	}

	public ArrayList getAllInventories() {
		return allInventories;
	}

	public void setAllInventories(ArrayList allInventories) {
		this.allInventories = allInventories;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
