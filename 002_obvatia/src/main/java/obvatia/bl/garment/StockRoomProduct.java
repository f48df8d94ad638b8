/*
 * Extends Product without adding any fields or behaviour; its constructor only hands the id to
 * Product.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Product;

public class StockRoomProduct extends Product {

	private static final long serialVersionUID = 1L;


	public StockRoomProduct(long id) {
		super(id);
	}
}
