/*
 * Persistent record pairing one customer with one department, holding both plain values (IDs,
 * numbers and names) and CustomerDTO and DepartmentDTO objects for the same two parties, plus a
 * delivery date and nrColli. The plain values and the DTO objects are set through separate
 * setters, and nothing here keeps them consistent with each other. Every member is a plain
 * accessor.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.DepartmentDTO;

public class GarmentBatchCustDep extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setCustomerDTO is called; neither constructor derives it from customerID, and
	 * setting customerID leaves it untouched.
	 */
	private CustomerDTO customerDTO;
	private long customerID;
	private String customerName;
	private long customerNumber;
	/**
	 * Unlike the date fields of the other garment classes, this date is kept as the caller's
	 * java.util.Date object, neither converted to a SQL type nor copied, so changing that object
	 * later changes this record.
	 */
	private Date deliveryDate;
	/**
	 * Null until setDepartmentDTO is called, independent of departmentID, departmentNumber and
	 * departmentName.
	 */
	private DepartmentDTO departmentDTO;
	private long departmentID;
	private String departmentName;
	private long departmentNumber;
	private int nrColli;

	public GarmentBatchCustDep() {
	}

	public GarmentBatchCustDep(long id) {
		super(id);
	}

	public CustomerDTO getCustomerDTO() {
		return customerDTO;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DepartmentDTO getDepartmentDTO() {
		return departmentDTO;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public int getNrColli() {
		return nrColli;
	}

	public void setNrColli(int nrColli) {
		this.nrColli = nrColli;
	}

	public void setCustomerDTO(CustomerDTO customerDTO) {
		this.customerDTO = customerDTO;
	}

	public void setDepartmentDTO(DepartmentDTO departmentDTO) {
		this.departmentDTO = departmentDTO;
	}
}
