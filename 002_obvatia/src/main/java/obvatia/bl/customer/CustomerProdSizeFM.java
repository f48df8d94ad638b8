/*
 * Ties one customer and product to a size definition and finishing method under a persistent id;
 * only the full constructor sets the four references, so the no-argument constructor leaves them
 * null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerProdSizeFM extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public CustomerProdSizeFM() {
	}

	/** a product of a customer in a size and finishing method */
	public CustomerProdSizeFM(Customer customer, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, long id) {
		// The id goes to the persistent base first, since Java requires the super call before any
		// field is set.
		super(id);
		this.customer = customer;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.finishingMethod = finishingMethod;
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
