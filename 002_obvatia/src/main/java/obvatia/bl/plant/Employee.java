/*
 * An employee of a plant. The record holds dates of activity, contact numbers and e-mail,
 * function, mobile device, PDA number, work spot, relief driver flag, purchase order approval pin
 * code and remarks. Every member is a plain accessor except the two date setters, which turn any
 * java.util.Date into a separate java.sql.Date.
 */
package obvatia.bl.plant;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;

public class Employee extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both dates are null until set; this class does not check that dateInactive falls after
	 * dateActive.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	/**
	 * A stored flag only; nothing in this class derives it from the two dates.
	 */
	private boolean displayInactive;
	private String email;
	private EmployeeFunction employeeFunction;
	private long employeeNumber;
	private String faxNo;
	private MobileDevice mobileDevice;
	private String mobileNo;
	private String name;
	/**
	 * Read and written through getPDANumber and setPDANumber; 0 until set.
	 */
	private int pdaNumber;
	private String phoneNo;
	private Plant plant;
	private String poApprovalPincode;
	private boolean reliefDriver;
	private String remark;
	/**
	 * A second name field, set separately from name; setName does not fill it.
	 */
	private String searchName;
	/**
	 * An int with no range check, 0 until set.
	 */
	private int workspot;

	public Employee() {
	}

	public Employee(long id) {
		super(id);
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.util.Date dateActive) {
		// A new java.sql.Date with the same millisecond value is stored, so changing the caller's
		// Date afterwards leaves this field as it was; null clears the field.
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public boolean isDisplayInactive() {
		return displayInactive;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public EmployeeFunction getEmployeeFunction() {
		return employeeFunction;
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction) {
		this.employeeFunction = employeeFunction;
	}

	public long getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(long employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPDANumber() {
		return pdaNumber;
	}

	public void setPDANumber(int pdaNumber) {
		this.pdaNumber = pdaNumber;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getPoApprovalPincode() {
		return poApprovalPincode;
	}

	public void setPoApprovalPincode(String poApprovalPincode) {
		this.poApprovalPincode = poApprovalPincode;
	}

	public boolean isReliefDriver() {
		return reliefDriver;
	}

	public void setReliefDriver(boolean reliefDriver) {
		this.reliefDriver = reliefDriver;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public int getWorkspot() {
		return workspot;
	}

	public void setWorkspot(int workspot) {
		this.workspot = workspot;
	}

	public void setDisplayInactive(boolean displayInactive) {
		this.displayInactive = displayInactive;
	}
}
