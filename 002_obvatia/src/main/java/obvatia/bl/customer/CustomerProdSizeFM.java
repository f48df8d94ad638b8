package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Customer Prod Size FM of the customer domain, as its callers use it.
 */
public class CustomerProdSizeFM extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public CustomerProdSizeFM() {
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

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
