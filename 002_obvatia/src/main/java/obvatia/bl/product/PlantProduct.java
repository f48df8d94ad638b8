/*
 * Extends PersistentObject with one Product reference, set and read as given and null until set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class PlantProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Product product;

	public PlantProduct() {
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
