/*
 * Serializable summary line of a multi-read inscan batch giving the quantity read per product and
 * size, carried as descriptions rather than objects; the quantity is a long that starts at zero.
 */
package obvatia.bl.scan;

import java.io.Serializable;

public class MultiReadInscanBatchContents implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productDescription;
	private long quantity;
	private String sizeDescription;

	public MultiReadInscanBatchContents() {
	}

	public String getProductDescription() {
		return productDescription;
	}

	public long getQuantity() {
		return quantity;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}
}
