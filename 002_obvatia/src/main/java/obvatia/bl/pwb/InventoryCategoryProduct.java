/*
 * Holds one link between an inventory category and a product as a child row, whose dbFlag tells
 * the parent's store what to do with the row.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

public class InventoryCategoryProduct extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts blank; in the service, callers set 'I' or 'D' on child rows before those rows are
	 * stored with their parent.
	 */
	private char dbFlag = ' ';
	private InventoryCategory inventoryCategory;
	private Product product;

	public InventoryCategoryProduct() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public InventoryCategory getInventoryCategory() {
		return inventoryCategory;
	}

	public void setInventoryCategory(InventoryCategory inventoryCategory) {
		this.inventoryCategory = inventoryCategory;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
