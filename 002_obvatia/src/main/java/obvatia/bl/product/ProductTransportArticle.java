/*
 * Serializable holder of one value, the largest cart quantity, kept as an int that stays zero
 * until it is set.
 */
package obvatia.bl.product;

import java.io.Serializable;

public class ProductTransportArticle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int maxCartQty;

	public ProductTransportArticle() {
	}

	public int getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(int maxCartQty) {
		this.maxCartQty = maxCartQty;
	}
}
