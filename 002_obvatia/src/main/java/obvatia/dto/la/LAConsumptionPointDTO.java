/*
 * Serializable holder for one consumption point, with its name, number and scan code, plus the
 * key, name and number of its department, a bulk flag and the customer key. All values are written
 * through setters.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAConsumptionPointDTO implements Serializable {

	/**
	 * Fixed at 1, so adding fields later keeps older serialized forms readable, with the new
	 * fields taking their defaults. Changing this value makes streams written under the old value
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private boolean bulkDepartmentYN;
	/**
	 * Until a setter runs, numeric fields read 0 and strings read null.
	 */
	private long consumptionPointID;
	private String consumptionPointName;
	private long consumptionPointNumber;
	private long customerID;
	private long departmentID;
	private String departmentName;
	private long departmentNumber;
	private String scanIDCode;

	public LAConsumptionPointDTO() {
	}

	public void setBulkDepartmentYN(boolean bulkDepartmentYN) {
		this.bulkDepartmentYN = bulkDepartmentYN;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

	public void setConsumptionPointName(String consumptionPointName) {
		this.consumptionPointName = consumptionPointName;
	}

	public void setConsumptionPointNumber(long consumptionPointNumber) {
		this.consumptionPointNumber = consumptionPointNumber;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setScanIDCode(String scanIDCode) {
		this.scanIDCode = scanIDCode;
	}
}
