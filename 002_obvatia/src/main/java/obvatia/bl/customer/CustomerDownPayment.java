package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer Down Payment of the customer domain, as its callers use it.
 */
public class CustomerDownPayment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CostCenter costCenter;
	private Customer customer;

	public CustomerDownPayment() {
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
