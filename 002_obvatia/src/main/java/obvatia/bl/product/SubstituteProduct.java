package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Substitute Product of the product domain, as its callers use it.
 */
public class SubstituteProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Product product;

	public SubstituteProduct() {
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
