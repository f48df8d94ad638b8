/*
 * Stores per-plant values for one product size: a cart-quantity limit and a packing amount,
 * together with the plant and size they belong to. It implements IPOChild and Serializable without
 * extending PersistentObject, and only stores and returns values.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.plant.Plant;

public class PlantProductSizeSettings implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private int maxCartQty;
	/**
	 * This is an Integer, so null is possible, while maxCartQty is a primitive that reads 0 until
	 * set.
	 */
	private Integer packingAmount;
	private Plant plant;
	private ProductSize productSize;

	public PlantProductSizeSettings() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getMaxCartQty() {
		return maxCartQty;
	}

	public Integer getPackingAmount() {
		return packingAmount;
	}

	public Plant getPlant() {
		return plant;
	}

	public ProductSize getProductSize() {
		return productSize;
	}

	public void setMaxCartQty(int maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	public void setPackingAmount(Integer packingAmount) {
		this.packingAmount = packingAmount;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setProductSize(ProductSize productSize) {
		this.productSize = productSize;
	}
}
