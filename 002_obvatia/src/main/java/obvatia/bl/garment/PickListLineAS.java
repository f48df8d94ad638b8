/*
 * Holds one pick list line as a persistent object keyed by product and size rather than by a stock
 * reservation, with required, to-pick and picked quantities, a line number, a stock type and a
 * completion flag.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class PickListLineAS extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean confirmedCompletely;
	private long lineNumber;
	private Product product;
	private int qtyPicked;
	private int qtyRequired;
	private int qtyToPick;
	private SizeDefinition sizeDefinition;
	private int stockType;

	/**
	 * The only constructor, so each line needs an ID when built.
	 */
	public PickListLineAS(long id) {
		super(id);
	}

	public void setConfirmedCompletely(boolean confirmedCompletely) {
		this.confirmedCompletely = confirmedCompletely;
	}

	public void setLineNumber(long lineNumber) {
		this.lineNumber = lineNumber;
	}

	public Product getProduct() {
		return product;
	}

	/**
	 * Holds references to the product and size objects themselves, so changes to those objects
	 * show through this line.
	 */
	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * Stored as given; nothing ties it to qtyToPick or qtyRequired, and confirmedCompletely is not
	 * set from them.
	 */
	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}

	public void setQtyRequired(int qtyRequired) {
		this.qtyRequired = qtyRequired;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}
}
