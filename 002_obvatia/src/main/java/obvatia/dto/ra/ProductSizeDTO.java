/*
 * Links a product ID to a size ID and adds an int sizeSequence for that pairing; all three fields
 * read 0 until set.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ProductSizeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long product_id;
	private int sizeSequence;
	private long size_id;

	public ProductSizeDTO() {
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}

	public void setSizeSequence(int sizeSequence) {
		this.sizeSequence = sizeSequence;
	}

	public void setSize_id(long size_id) {
		this.size_id = size_id;
	}
}
