/*
 * Holds a contract customer row for quantity control: the customer's ID, number and name, and the
 * brand code and description. It also holds two flags, cplQtyControl and wearerQtyControl,
 * together with the system user ID and a timestamp. It does not extend PersistentObject. Instead
 * it keeps its own id, which only the constructor sets and getID returns. All other values change
 * freely through setters.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Timestamp;

public class DTOContractCustomerForQuantityControl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String brandCode;
	private String brandDescription;
	/**
	 * The two flags are independent booleans, so both, either or neither may be on for a customer.
	 */
	private boolean cplQtyControl;
	private long customerID;
	private String customerName;
	private long customerNumber;
	/**
	 * Has no setter; it is fixed once the constructor has run.
	 */
	private long id;
	private long systemUserID;
	/**
	 * Kept with the system user ID so both travel with the row; the setter stores the given
	 * Timestamp reference without copying it.
	 */
	private Timestamp timestamp;
	private boolean wearerQtyControl;

	public DTOContractCustomerForQuantityControl(long id) {
		this.id = id;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getBrandDescription() {
		return brandDescription;
	}

	public void setBrandDescription(String brandDescription) {
		this.brandDescription = brandDescription;
	}

	public boolean isCplQtyControl() {
		return cplQtyControl;
	}

	public void setCplQtyControl(boolean cplQtyControl) {
		this.cplQtyControl = cplQtyControl;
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

	public long getID() {
		return id;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isWearerQtyControl() {
		return wearerQtyControl;
	}

	public void setWearerQtyControl(boolean wearerQtyControl) {
		this.wearerQtyControl = wearerQtyControl;
	}
}
