/*
 * Persistent record of one content line of a pack held as a UniqueItem: the Product,
 * SizeDefinition and FinishingMethod, a lot number and a remark, and int fields for pack sequence,
 * position, row and a non-unique quantity. It offers a no-argument constructor and one taking an
 * id, and it stores values without checking them.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;

public class UniqueORPackContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	/**
	 * Kept as the given string and null until set; no format is checked.
	 */
	private String lotNumber;
	/**
	 * packSequence, positionNumber and rowNumber are independent ints defaulting to 0; this class
	 * neither orders them nor checks them for duplicates.
	 */
	private int packSequence;
	private int positionNumber;
	private Product product;
	/**
	 * Int count defaulting to 0 with no lower bound, so a negative quantity is stored as given.
	 */
	private int qtyNonUnique;
	private String remark;
	private int rowNumber;
	private SizeDefinition sizeDefinition;
	private UniqueItem uniqueItem;

	public UniqueORPackContents() {
	}

	public UniqueORPackContents(long id) {
		super(id);
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public String getLotNumber() {
		return lotNumber;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public int getPackSequence() {
		return packSequence;
	}

	public void setPackSequence(int packSequence) {
		this.packSequence = packSequence;
	}

	public int getPositionNumber() {
		return positionNumber;
	}

	public void setPositionNumber(int positionNumber) {
		this.positionNumber = positionNumber;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(int qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
