package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Customer Efficiency Check of the customer domain, as its callers use it.
 */
public class CustomerEfficiencyCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;

	public CustomerEfficiencyCheck() {
	}

	public Customer getCustomer() {
		return customer;
	}
}
