/*
 * Holds one packing note line: the product, size definition, finishing method, packing sequence,
 * bundle size, delivered, to-be-delivered and minimum and maximum quantities, and a flag. Values
 * are stored as given.
 */
package obvatia.dto.pa;

import obvatia.bl.PersistentObject;

public class PAPackingNoteLineDTO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int bundleQty;
	/**
	 * codeUniquely defaults to false until it is set.
	 */
	private boolean codeUniquely;
	private int deliveredQty;
	private long finishingMethodID;
	/**
	 * The minimum and maximum quantities are stored on their own. The class does not check that
	 * the minimum is at or below the maximum, or that deliveredQty stays within them.
	 */
	private int maxQtyToDeliver;
	private int minQtyToDeliver;
	private int packingSequence;
	private String productCode;
	private String productDescription;
	private long productId;
	private long sizeDefinitionID;
	private int toBeDeliveredQty;

	/**
	 * This is the only constructor, so every instance must be created with an id, which is passed
	 * to PersistentObject. The class has no no-argument constructor for tools that need one.
	 */
	public PAPackingNoteLineDTO(long id) {
		super(id);
	}

	public void setBundleQty(int bundleQty) {
		this.bundleQty = bundleQty;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setMaxQtyToDeliver(int maxQtyToDeliver) {
		this.maxQtyToDeliver = maxQtyToDeliver;
	}

	public void setMinQtyToDeliver(int minQtyToDeliver) {
		this.minQtyToDeliver = minQtyToDeliver;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public void setToBeDeliveredQty(int toBeDeliveredQty) {
		this.toBeDeliveredQty = toBeDeliveredQty;
	}
}
