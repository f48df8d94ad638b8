/*
 * Holds a customer's cost center group as a persistent record: a code and description, a contact
 * person, an invoice address and the customer it belongs to. Every setter stores the value or
 * reference it is given without any check, and every getter returns its field unchanged, so a
 * field stays null until it is set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CostCenterGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private ContactPerson contactPerson;
	private Customer customer;
	private String description;
	private Address invoiceAddress;

	public CostCenterGroup() {
	}

	/**
	 * Passes the ID to PersistentObject; the no-argument constructor sets nothing, so every field
	 * of both starts as null.
	 */
	public CostCenterGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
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

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public Customer getCustomer() {
		return customer;
	}
}
