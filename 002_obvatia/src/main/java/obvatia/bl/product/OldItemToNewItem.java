/*
 * Keeps six independent references, an old and a new product, size definition and finishing
 * method, each set and read on its own. Nothing enforces that all three old or all three new parts
 * are set together, or that old and new differ, and any field left unset stays null.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * A conversion of items: garments of the old product, size and finishing method become garments
 * of the new product, size and finishing method.
 */
public class OldItemToNewItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Product oldProduct;
	private SizeDefinition oldSize;
	private FinishingMethod oldFinishingMethod;
	/**
	 * The new fields mirror the old ones type for type, so a conversion that changes only the size
	 * can hold the same product and finishing method on both sides.
	 */
	private Product newProduct;
	private SizeDefinition newSize;
	private FinishingMethod newFinishingMethod;

	public OldItemToNewItem() {
	}

	public Product getOldProduct() {
		return oldProduct;
	}

	public void setOldProduct(Product oldProduct) {
		this.oldProduct = oldProduct;
	}

	public SizeDefinition getOldSize() {
		return oldSize;
	}

	public void setOldSize(SizeDefinition oldSize) {
		this.oldSize = oldSize;
	}

	public FinishingMethod getOldFinishingMethod() {
		return oldFinishingMethod;
	}

	public void setOldFinishingMethod(FinishingMethod oldFinishingMethod) {
		this.oldFinishingMethod = oldFinishingMethod;
	}

	public Product getNewProduct() {
		return newProduct;
	}

	public void setNewProduct(Product newProduct) {
		this.newProduct = newProduct;
	}

	public SizeDefinition getNewSize() {
		return newSize;
	}

	public void setNewSize(SizeDefinition newSize) {
		this.newSize = newSize;
	}

	public FinishingMethod getNewFinishingMethod() {
		return newFinishingMethod;
	}

	public void setNewFinishingMethod(FinishingMethod newFinishingMethod) {
		this.newFinishingMethod = newFinishingMethod;
	}
}
