package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Residential Rent of the pwb domain, as its callers use it.
 */
public class ResidentialRent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizedefinition;

	public ResidentialRent() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}
}
