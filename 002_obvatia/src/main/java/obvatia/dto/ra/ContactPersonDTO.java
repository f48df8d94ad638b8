/*
 * Holds a customer's contact person for the handheld: function link, name, email, phone numbers,
 * and flags for active and invoice contact. Each of the ten fields has a setter and none has a
 * getter.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactPersonDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private long contactPersonFunctionID;
	private long customerID;
	private String email;
	private boolean invoiceContactPerson;
	private String mobileNumber;
	private String name;
	/**
	 * number is an int here, while ContactDTO keeps its number as a long. A value above
	 * Integer.MAX_VALUE cannot be stored in this field.
	 */
	private int number;
	private long originalID;
	private String phoneNumber;

	public ContactPersonDTO() {
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setContactPersonFunctionID(long contactPersonFunctionID) {
		this.contactPersonFunctionID = contactPersonFunctionID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setOriginalID(long originalID) {
		this.originalID = originalID;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
