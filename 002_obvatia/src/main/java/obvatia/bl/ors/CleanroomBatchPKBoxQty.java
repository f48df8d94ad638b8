/*
 * One product's quantity in one cleanroom batch box, linking the box, the product and an int
 * count.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

public class CleanroomBatchPKBoxQty extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CleanroomBatchPKBox cleanroomBatchPKBox;
	private Product product;
	private int quantity;

	/**
	 * The only constructor, so unlike the batch, box and customer records, this one cannot be
	 * given an ID at construction.
	 */
	public CleanroomBatchPKBoxQty() {
	}

	public CleanroomBatchPKBox getCleanroomBatchPKBox() {
		return cleanroomBatchPKBox;
	}

	public void setCleanroomBatchPKBox(CleanroomBatchPKBox cleanroomBatchPKBox) {
		this.cleanroomBatchPKBox = cleanroomBatchPKBox;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
