/*
 * Carries one price for a product and size definition pair as a Serializable bean. The two IDs are
 * plain longs, not object references.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class ProductSizePrice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a double exactly as set; no rounding or currency handling happens here.
	 */
	private double price;
	private long product_ID;
	private long sizeDefinition_ID;

	public ProductSizePrice() {
	}

	public double getPrice() {
		return price;
	}

	public long getProduct_ID() {
		return product_ID;
	}

	public long getSizeDefinition_ID() {
		return sizeDefinition_ID;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProduct_ID(long product_ID) {
		this.product_ID = product_ID;
	}

	public void setSizeDefinition_ID(long sizeDefinition_ID) {
		this.sizeDefinition_ID = sizeDefinition_ID;
	}
}
