/*
 * Persistent link record pairing a Cart with a UniqueItem; it is built with no arguments and
 * filled by setters, and each reference stays null until set.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItem;

public class UniqueORPackCart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Cart cart;
	private UniqueItem uniqueItem;

	public UniqueORPackCart() {
	}

	public void setCart(Cart cart) {
		this.cart = cart;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public Cart getCart() {
		return cart;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}
}
