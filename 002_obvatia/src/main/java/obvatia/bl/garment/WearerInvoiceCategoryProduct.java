/*
 * Pairs one product with one wearer invoice category; this pairing is what WearerInvoiceCategory's
 * existsInWICP flag refers to. Both references are stored as given, with no checks and no link
 * back from either side.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

public class WearerInvoiceCategoryProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Product product;
	private WearerInvoiceCategory wearerInvoiceCategory;

	public WearerInvoiceCategoryProduct() {
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public WearerInvoiceCategory getWearerInvoiceCategory() {
		return wearerInvoiceCategory;
	}

	public void setWearerInvoiceCategory(WearerInvoiceCategory wearerInvoiceCategory) {
		this.wearerInvoiceCategory = wearerInvoiceCategory;
	}
}
