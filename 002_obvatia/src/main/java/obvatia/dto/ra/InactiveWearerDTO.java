/*
 * Identifies an inactive wearer of a customer by id and wearer number, set through setters only.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class InactiveWearerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long id;
	private long wearerNumber;

	public InactiveWearerDTO() {
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}
}
