/*
 * Read-only upload summary: a customer ID, an int day number and an array of department uploads,
 * with the getter returning the array itself.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class UploadInfoParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private int dayNumber;
	private DepartmentUploadParam[] departments;

	public UploadInfoParam() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public DepartmentUploadParam[] getDepartments() {
		return departments;
	}
}
