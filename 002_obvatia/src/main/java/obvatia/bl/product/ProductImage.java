/*
 * Serializable class with no state; its only constructor takes no arguments.
 */
package obvatia.bl.product;

import java.io.Serializable;

public class ProductImage implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProductImage() {
	}
}
