/*
 * Serializable carrier for a single customer key, which is 0 until its setter runs.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LACustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;

	public LACustomerDTO() {
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
