/*
 * Serializable link row between a web user and a department of a customer: three long keys written
 * through setters, each 0 until set.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAWebUserDepartmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long departmentID;
	private long webUserID;

	public LAWebUserDepartmentDTO() {
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}
}
