package obvatia.bl.product;

import java.io.Serializable;

/**
 * Product Image of the product domain, as its callers use it.
 */
public class ProductImage implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProductImage() {
	}
}
