/*
 * Pairs a customer ID with an RSContractsDTO ID; RSContractsDTO keeps a list of these pairs
 * through setRscPerCustomerList.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RSCPerCustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customer_id;
	private long rsContractsDto_id;

	public RSCPerCustomerDTO() {
	}

	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}

	public void setRsContractsDto_id(long rsContractsDto_id) {
		this.rsContractsDto_id = rsContractsDto_id;
	}
}
