/*
 * Carries a single customer ID. It is written through the setter, starts at 0, and has no getter
 * here.
 */
package obvatia.dto.ga;

import java.io.Serializable;

public class GACustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;

	public GACustomerDTO() {
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
