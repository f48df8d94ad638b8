package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Process Inactivate Customer Delivery Schemes of the customer domain, as its callers use it.
 */
public class ProcessInactivateCustomerDeliverySchemes implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessInactivateCustomerDeliverySchemes() {
	}
}
