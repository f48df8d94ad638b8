/*
 * Carries a container's scan details in one serializable object: its ID and code, type, tare
 * weight, owner and business unit, the customer, department and consPoint it is tied to, last in-
 * and out-scan dates, stay data and packing status. Most fields have only a setter; getters exist
 * just for the container ID, its code, the owner business unit ID and the used-by-other flag, so
 * the other values are written here but not read back through this class's methods.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Date;

public class ContainerScanInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ID fields are longs defaulting to 0, the strings and Dates to null and usedByOtherBU to
	 * false, until a setter runs.
	 */
	private long buID;
	private String businessUnitCode;
	private String businessUnitDescr;
	private String consPointDescription;
	private long consPointNumber;
	private long containerID;
	private String containerIDCode;
	private String containerTypeCode;
	/**
	 * containerTypeDescr, stayDescription and the three owner customer fields are typed Object, so
	 * any value is accepted; the owner customer number and ID are not longs like customerNumber
	 * and customerID.
	 */
	private Object containerTypeDescr;
	private long containerTypeID;
	private long customerID;
	private String customerName;
	private long customerNumber;
	private String departmentDescription;
	private long departmentNumber;
	private long dipID;
	/**
	 * disinfect is a String rather than a boolean, and the code gives it no set of allowed values.
	 */
	private String disinfect;
	/**
	 * The Date values are stored by reference, so a caller that later changes a Date it passed
	 * also changes what this object holds.
	 */
	private Date lastInscanDate;
	private Date lastOutscanDate;
	private long ownerBU_ID;
	private Object ownerCustomerName;
	private Object ownerCustomerNumber;
	private Object ownerCustomer_ID;
	private int packingStatus;
	private Date stayChangeDate;
	private Object stayDescription;
	private long stayID;
	private int stayNr;
	/**
	 * Tare weight is a double with no unit or range check.
	 */
	private double tareWeight;
	private boolean usedByOtherBU;

	public ContainerScanInfo() {
	}

	public void setBuID(long buID) {
		this.buID = buID;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public void setBusinessUnitDescr(String businessUnitDescr) {
		this.businessUnitDescr = businessUnitDescr;
	}

	public void setConsPointDescription(String consPointDescription) {
		this.consPointDescription = consPointDescription;
	}

	public void setConsPointNumber(long consPointNumber) {
		this.consPointNumber = consPointNumber;
	}

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}

	public void setContainerTypeCode(String containerTypeCode) {
		this.containerTypeCode = containerTypeCode;
	}

	public void setContainerTypeDescr(Object containerTypeDescr) {
		this.containerTypeDescr = containerTypeDescr;
	}

	public void setContainerTypeID(long containerTypeID) {
		this.containerTypeID = containerTypeID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setDipID(long dipID) {
		this.dipID = dipID;
	}

	public void setDisinfect(String disinfect) {
		this.disinfect = disinfect;
	}

	public void setLastInscanDate(Date lastInscanDate) {
		this.lastInscanDate = lastInscanDate;
	}

	public void setLastOutscanDate(Date lastOutscanDate) {
		this.lastOutscanDate = lastOutscanDate;
	}

	public long getOwnerBU_ID() {
		return ownerBU_ID;
	}

	public void setOwnerBU_ID(long ownerBU_ID) {
		this.ownerBU_ID = ownerBU_ID;
	}

	public void setOwnerCustomerName(Object ownerCustomerName) {
		this.ownerCustomerName = ownerCustomerName;
	}

	public void setOwnerCustomerNumber(Object ownerCustomerNumber) {
		this.ownerCustomerNumber = ownerCustomerNumber;
	}

	public void setOwnerCustomer_ID(Object ownerCustomer_ID) {
		this.ownerCustomer_ID = ownerCustomer_ID;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}

	public void setStayChangeDate(Date stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	public void setStayDescription(Object stayDescription) {
		this.stayDescription = stayDescription;
	}

	public void setStayID(long stayID) {
		this.stayID = stayID;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	/**
	 * usedByOtherBU is only what the caller set; nothing here compares ownerBU_ID with buID to
	 * compute it.
	 */
	public boolean isUsedByOtherBU() {
		return usedByOtherBU;
	}

	public void setUsedByOtherBU(boolean usedByOtherBU) {
		this.usedByOtherBU = usedByOtherBU;
	}
}
