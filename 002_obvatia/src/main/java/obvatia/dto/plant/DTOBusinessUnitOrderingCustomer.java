package obvatia.dto.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;

/**
 * DTOBusiness Unit Ordering Customer of the plant domain, as its callers use it.
 */
public class DTOBusinessUnitOrderingCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long businessUnitID;
	private boolean customerActive;
	private Object customerDateInactive;
	private long customerID;
	private long customerNumber;
	private long failContactPersonID;
	private ContactPerson failEmailContactPerson;
	private String importFileName;
	private long okContactPersonID;
	private ContactPerson okEmailContactPerson;

	public DTOBusinessUnitOrderingCustomer() {
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public boolean isCustomerActive() {
		return customerActive;
	}

	public Object getCustomerDateInactive() {
		return customerDateInactive;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public long getFailContactPersonID() {
		return failContactPersonID;
	}

	public ContactPerson getFailEmailContactPerson() {
		return failEmailContactPerson;
	}

	public String getImportFileName() {
		return importFileName;
	}

	public long getOkContactPersonID() {
		return okContactPersonID;
	}

	public ContactPerson getOkEmailContactPerson() {
		return okEmailContactPerson;
	}

	public void setCustomerActive(boolean customerActive) {
		this.customerActive = customerActive;
	}

	public void setCustomerDateInactive(Object customerDateInactive) {
		this.customerDateInactive = customerDateInactive;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setFailContactPersonID(long failContactPersonID) {
		this.failContactPersonID = failContactPersonID;
	}

	public void setFailEmailContactPerson(ContactPerson failEmailContactPerson) {
		this.failEmailContactPerson = failEmailContactPerson;
	}

	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

	public void setOkContactPersonID(long okContactPersonID) {
		this.okContactPersonID = okContactPersonID;
	}

	public void setOkEmailContactPerson(ContactPerson okEmailContactPerson) {
		this.okEmailContactPerson = okEmailContactPerson;
	}
}
