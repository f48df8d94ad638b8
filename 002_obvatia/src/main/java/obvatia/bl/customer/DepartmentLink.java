/*
 * A lightweight reference to a department: its ID, department number, description and customer
 * link. It can be turned back into a Department that carries only the ID and number.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DepartmentLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CustomerLink customerLink;
	private long departmentNumber;
	private String description;

	public DepartmentLink(long id) {
		super(id);
	}

	public DepartmentLink() {
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** @return the department this link stands for */
	public Department getDepartment() {
		// Builds a new Department on each call with only its ID and its number (taken from
		// departmentNumber) filled, so description, customer and every other field stay at their
		// defaults.
		Department department = new Department(getID());
		department.setNumber(departmentNumber);
		return department;
	}
}
