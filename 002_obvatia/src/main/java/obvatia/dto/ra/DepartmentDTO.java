/*
 * Holds a customer's department (number, description, service days and an activeYn flag) for the
 * handheld. Only id has a getter.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class DepartmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean activeYn;
	private long customerID;
	private String departmentDescription;
	private int departmentNumber;
	private long id;
	/**
	 * serviceDays is free text whose format is not checked here.
	 */
	private String serviceDays;

	public DepartmentDTO() {
	}

	public void setActiveYn(boolean activeYn) {
		this.activeYn = activeYn;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public void setDepartmentNumber(int departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setServiceDays(String serviceDays) {
		this.serviceDays = serviceDays;
	}
}
