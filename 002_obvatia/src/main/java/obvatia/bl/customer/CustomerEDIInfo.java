/*
 * Holds a customer's electronic invoicing details: an accounting string, a requisition number, an
 * EDI group and method code, and a contact person. The customer is kept only as its numeric ID,
 * not as a Customer reference, so callers must look it up separately.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerEDIInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String accountingString;
	private ContactPerson contactPerson;
	private long customerID;
	private String ediGroup;
	private int ediMethod;
	private String requisitionNumber;

	public CustomerEDIInfo() {
	}

	/**
	 * Hands the given ID to the PersistentObject constructor; the other fields stay null or zero
	 * until they are set.
	 */
	public CustomerEDIInfo(long id) {
		super(id);
	}

	public String getAccountingString() {
		return accountingString;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getEdiGroup() {
		return ediGroup;
	}

	public int getEdiMethod() {
		return ediMethod;
	}

	public String getRequisitionNumber() {
		return requisitionNumber;
	}

	public void setAccountingString(String accountingString) {
		this.accountingString = accountingString;
	}

	public void setRequisitionNumber(String requisitionNumber) {
		this.requisitionNumber = requisitionNumber;
	}

	public void setEdiGroup(String ediGroup) {
		this.ediGroup = ediGroup;
	}

	public void setEdiMethod(int ediMethod) {
		this.ediMethod = ediMethod;
	}
}
