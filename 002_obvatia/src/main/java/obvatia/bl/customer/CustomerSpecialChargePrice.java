/*
 * Extends the generic special-charge price with three links, each filled by its own setter: a
 * customer, a special charge and a customer special charge. Of these, only the customer and the
 * special charge can be read back through getters in this class.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.CustomerSpecialCharge;

import obvatia.bl.billing.SpecialCharge;

public class CustomerSpecialChargePrice extends GenericSpecialChargePrice {

	private static final long serialVersionUID = 1L;

	private CustomerSpecialCharge customerSpecialCharge;

	private Customer customer;
	private SpecialCharge specialCharge;

	public CustomerSpecialChargePrice() {
	}

	/**
	 * Hands the ID to GenericSpecialChargePrice; all three links stay null until their setters are
	 * called.
	 */
	public CustomerSpecialChargePrice(long id) {
		super(id);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}

	public void setCustomerSpecialCharge(CustomerSpecialCharge customerSpecialCharge) {
		this.customerSpecialCharge = customerSpecialCharge;
	}
}
