package obvatia.dto.customer;

import java.io.Serializable;

/**
 * DTOCustomer For Rag Reason of the customer domain, as its callers use it.
 */
public class DTOCustomerForRagReason implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOCustomerForRagReason() {
	}
}
