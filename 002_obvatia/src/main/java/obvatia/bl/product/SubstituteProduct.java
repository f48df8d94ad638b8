/*
 * Persistent substitute entry pointing at one Product, which stays null until setProduct is
 * called.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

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
