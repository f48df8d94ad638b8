package obvatia.bl.garment;

import obvatia.bl.product.Product;

/**
 * Stock Room Product of the garment domain, as its callers use it.
 */
public class StockRoomProduct extends Product {

	private static final long serialVersionUID = 1L;


	public StockRoomProduct(long id) {
		super(id);
	}
}
