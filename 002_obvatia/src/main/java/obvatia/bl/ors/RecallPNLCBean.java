/*
 * Serializable value holder for one packing note line quantity, keyed by product, size definition
 * and finishing method ids. Its fields are written only by the five-argument constructor and read
 * through getters, so an instance cannot change after construction.
 */
package obvatia.bl.ors;

import java.io.Serializable;

public class RecallPNLCBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long packingNoteLineID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	private int quantity;

	/**
	 * Leaves every id and the quantity at zero; with no setters, such an instance stays all zero.
	 */
	public RecallPNLCBean() {
	}

	/** the quantity of an article that the packs of a packing note line hold */
	public RecallPNLCBean(long packingNoteLineID, long productID, long sizeDefinitionID, long finishingMethodID, int quantity) {
		this.packingNoteLineID = packingNoteLineID;
		this.productID = productID;
		this.sizeDefinitionID = sizeDefinitionID;
		this.finishingMethodID = finishingMethodID;
		this.quantity = quantity;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public int getQuantity() {
		return quantity;
	}
}
