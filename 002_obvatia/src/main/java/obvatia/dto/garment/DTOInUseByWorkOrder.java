/*
 * Serializable holder of one customer ID, which reads 0 until setCustomerID is called.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOInUseByWorkOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;

	public DTOInUseByWorkOrder() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
