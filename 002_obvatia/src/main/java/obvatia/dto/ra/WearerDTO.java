/*
 * Describes one wearer. It holds ids for the wearer, customer, department, function, employment
 * and locker, plus names, codes, active and inactive dates, and a remark. It also has raw lists of
 * inventories and work orders. Some fields have both getter and setter, others only a setter or
 * only a getter, and all store values as given.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.ArrayList;

public class WearerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String adminNumber;
	private String bankCode;
	private long customerID;
	/**
	 * Dates are longs with no unit fixed here; unset they read 0, and nothing checks that
	 * dateInactive follows dateActive.
	 */
	private long dateActive;
	private long dateInactive;
	private long departmentID;
	private String emblemName;
	private String firstName;
	private String fullName;
	private long functionID;
	private String lockerCode;
	private long lockerID;
	private String remark;
	private long wearerEmploymentID;
	private long wearerID;
	/**
	 * Raw ArrayList, so element types are unchecked and callers must cast what they read.
	 */
	private ArrayList wearerInventoriesList;
	private long wearerNumber;
	private ArrayList workOrderList;

	public WearerDTO() {
	}

	public void setAdminNumber(String adminNumber) {
		this.adminNumber = adminNumber;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDateActive(long dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(long dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String emblemName) {
		this.emblemName = emblemName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setFunctionID(long functionID) {
		this.functionID = functionID;
	}

	public void setLockerCode(String lockerCode) {
		this.lockerCode = lockerCode;
	}

	public void setLockerID(long lockerID) {
		this.lockerID = lockerID;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setWearerEmploymentID(long wearerEmploymentID) {
		this.wearerEmploymentID = wearerEmploymentID;
	}

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

	/**
	 * Returns the stored list itself, not a copy; it stays null unless deserialization or
	 * reflection fills it, as the class has no setter for it.
	 */
	public ArrayList getWearerInventoriesList() {
		return wearerInventoriesList;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	/**
	 * Keeps the caller's raw list reference without copying.
	 */
	public void setWorkOrderList(ArrayList workOrderList) {
		this.workOrderList = workOrderList;
	}
}
