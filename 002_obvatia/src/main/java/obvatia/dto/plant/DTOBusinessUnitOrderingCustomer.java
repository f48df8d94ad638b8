/*
 * Links a business unit to an ordering customer as a PersistentObject. It holds the customer's ID,
 * number, name, active flag and inactive date, an import file name, and two contact persons, ok
 * and fail, each by ID, number, name and email address. Every field has its own getter and setter,
 * and the class ties none of them to another.
 */
package obvatia.dto.plant;

import obvatia.bl.PersistentObject;

public class DTOBusinessUnitOrderingCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long businessUnitID;
	/**
	 * The active flag and the inactive date are set separately, so an active customer can still
	 * carry an inactive date, and this class does not reconcile them.
	 */
	private boolean customerActive;
	private java.util.Date customerDateInactive;
	private long customerID;
	private long customerNumber;
	/**
	 * The fail contact's ID, name, number and email are four separate fields, so a caller that
	 * changes the ID must also update the other three.
	 */
	private long failContactPersonID;
	private String failEmailContactPerson;
	private String importFileName;
	private long okContactPersonID;
	private String okEmailContactPerson;

	/**
	 * The fields declared in this class start at 0, false or null.
	 */
	public DTOBusinessUnitOrderingCustomer() {
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public boolean isCustomerActive() {
		return customerActive;
	}

	/**
	 * Returns the stored Date reference itself, not a copy, so changing it changes this object's
	 * value too.
	 */
	public java.util.Date getCustomerDateInactive() {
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

	public String getFailEmailContactPerson() {
		return failEmailContactPerson;
	}

	public String getImportFileName() {
		return importFileName;
	}

	public long getOkContactPersonID() {
		return okContactPersonID;
	}

	public String getOkEmailContactPerson() {
		return okEmailContactPerson;
	}

	public void setCustomerActive(boolean customerActive) {
		this.customerActive = customerActive;
	}

	public void setCustomerDateInactive(java.util.Date customerDateInactive) {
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

	public void setFailEmailContactPerson(String failEmailContactPerson) {
		this.failEmailContactPerson = failEmailContactPerson;
	}

	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

	public void setOkContactPersonID(long okContactPersonID) {
		this.okContactPersonID = okContactPersonID;
	}

	public void setOkEmailContactPerson(String okEmailContactPerson) {
		this.okEmailContactPerson = okEmailContactPerson;
	}

	private String customerName;

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	private String okContactPersonName;

	public String getOkContactPersonName() {
		return okContactPersonName;
	}

	public void setOkContactPersonName(String okContactPersonName) {
		this.okContactPersonName = okContactPersonName;
	}

	/**
	 * Unlike customerNumber, which is a long, the contact person numbers are ints, so they must
	 * fit the int range of about plus or minus 2.1 billion.
	 */
	private int okContactPersonNumber;

	public int getOkContactPersonNumber() {
		return okContactPersonNumber;
	}

	public void setOkContactPersonNumber(int okContactPersonNumber) {
		this.okContactPersonNumber = okContactPersonNumber;
	}

	private String failContactPersonName;

	public String getFailContactPersonName() {
		return failContactPersonName;
	}

	public void setFailContactPersonName(String failContactPersonName) {
		this.failContactPersonName = failContactPersonName;
	}

	private int failContactPersonNumber;

	public int getFailContactPersonNumber() {
		return failContactPersonNumber;
	}

	public void setFailContactPersonNumber(int failContactPersonNumber) {
		this.failContactPersonNumber = failContactPersonNumber;
	}
}
