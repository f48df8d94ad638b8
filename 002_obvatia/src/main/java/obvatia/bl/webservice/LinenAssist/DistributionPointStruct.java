/*
 * Immutable holder for one distribution point together with the customer and department it belongs
 * to: each of the nine values is set once in the constructor and only read afterwards.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class DistributionPointStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private String customerName;
	private long customerNumber;
	private String departmentDescription;
	private long departmentID;
	private long departmentNumber;
	private String distributionPointDescription;
	private long distributionPointID;
	private long distributionPointNumber;

	/**
	 * Parameters run customer, then department, then distribution point, each as ID, number, then
	 * name or description, which is not the field order. The long IDs and numbers sit side by
	 * side, so swapping an ID and a number compiles and stores both in the wrong fields with no
	 * error. There is no no-arg constructor, so code that needs one cannot create this type.
	 */
	public DistributionPointStruct(long customerID, long customerNumber, String customerName, long departmentID, long departmentNumber, String departmentDescription, long distributionPointID, long distributionPointNumber, String distributionPointDescription) {
		this.customerID = customerID;
		this.customerNumber = customerNumber;
		this.customerName = customerName;
		this.departmentID = departmentID;
		this.departmentNumber = departmentNumber;
		this.departmentDescription = departmentDescription;
		this.distributionPointID = distributionPointID;
		this.distributionPointNumber = distributionPointNumber;
		this.distributionPointDescription = distributionPointDescription;
	}

	public long getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public String getDistributionPointDescription() {
		return distributionPointDescription;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}
}
