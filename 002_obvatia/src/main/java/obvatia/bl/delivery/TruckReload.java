/*
 * Records, per truck, product and size, three quantities of that item in the truck, along with a
 * reference to a base line given as a table name, an optional row id and an int type. All members
 * are plain accessors. The standard, variation and virtual quantities are independent, and no
 * total of them is derived here.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class TruckReload extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String baseLineTable;
	/**
	 * A Long rather than a long, so it can be null when no base line row is linked. Unboxing a
	 * null into a long would throw.
	 */
	private Long baseLineTableLinkID;
	private int baseLineType;
	private Product product;
	private SizeDefinition sizeDefinition;
	private int standardQtyInTruck;
	private Truck truck;
	private int variationQtyInTruck;
	private int virtualQtyInTruck;

	/**
	 * The only constructor, so every instance is created with an id.
	 */
	public TruckReload(long id) {
		super(id);
	}

	public String getBaseLineTable() {
		return baseLineTable;
	}

	public void setBaseLineTable(String baseLineTable) {
		this.baseLineTable = baseLineTable;
	}

	public Long getBaseLineTableLinkID() {
		return baseLineTableLinkID;
	}

	public void setBaseLineTableLinkID(Long baseLineTableLinkID) {
		this.baseLineTableLinkID = baseLineTableLinkID;
	}

	public int getBaseLineType() {
		return baseLineType;
	}

	public void setBaseLineType(int baseLineType) {
		this.baseLineType = baseLineType;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStandardQtyInTruck() {
		return standardQtyInTruck;
	}

	public void setStandardQtyInTruck(int standardQtyInTruck) {
		this.standardQtyInTruck = standardQtyInTruck;
	}

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public int getVariationQtyInTruck() {
		return variationQtyInTruck;
	}

	public void setVariationQtyInTruck(int variationQtyInTruck) {
		this.variationQtyInTruck = variationQtyInTruck;
	}

	public int getVirtualQtyInTruck() {
		return virtualQtyInTruck;
	}

	public void setVirtualQtyInTruck(int virtualQtyInTruck) {
		this.virtualQtyInTruck = virtualQtyInTruck;
	}
}
