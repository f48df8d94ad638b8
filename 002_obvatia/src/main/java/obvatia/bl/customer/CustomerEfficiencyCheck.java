package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * A customer's settings for the delivery efficiency check: whether its deliveries are checked and
 * the least number of items a delivery should hold. Its ID is the customer's ID.
 */
public class CustomerEfficiencyCheck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private boolean checkActive;
	private int minimumItemsPerDelivery;

	public CustomerEfficiencyCheck() {
	}

	public CustomerEfficiencyCheck(Customer customer) {
		super(customer.getID());
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCheckActive() {
		return checkActive;
	}

	public void setCheckActive(boolean checkActive) {
		this.checkActive = checkActive;
	}

	public int getMinimumItemsPerDelivery() {
		return minimumItemsPerDelivery;
	}

	public void setMinimumItemsPerDelivery(int minimumItemsPerDelivery) {
		this.minimumItemsPerDelivery = minimumItemsPerDelivery;
	}
}
