package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer EDIInfo of the customer domain, as its callers use it.
 */
public class CustomerEDIInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String accountingString;
	private ContactPerson contactPerson;
	private long customerID;
	private Object ediGroup;
	private Object ediMethod;
	private String requisitionNumber;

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

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Object getEdiGroup() {
		return ediGroup;
	}

	public Object getEdiMethod() {
		return ediMethod;
	}

	public String getRequisitionNumber() {
		return requisitionNumber;
	}
}
