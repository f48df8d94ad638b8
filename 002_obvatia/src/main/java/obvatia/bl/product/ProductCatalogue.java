package obvatia.bl.product;

import java.io.Serializable;

/**
 * Product Catalogue of the product domain, as its callers use it.
 */
public class ProductCatalogue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;

	public ProductCatalogue() {
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
