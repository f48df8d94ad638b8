/*
 * Holds one product group's stockroom settings at one plant. It keeps the group and plant it
 * belongs to, plus two parallel pairs of a default stockroom and a flag: one pair for ordinary
 * items and one named for specials. It is a plain serializable holder with no ID of its own and no
 * logic, and its references start null and its flags false until set.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;

public class PlantProductGroupSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockRoom defaultStockRoom;
	private boolean fixedStockRoom;
	private Plant plant;
	private ProductGroup productGroup;
	/**
	 * The specials pair is stored apart from the ordinary pair, and nothing here copies one into
	 * the other or falls back from one to the other.
	 */
	private StockRoom specialsDefaultStockRoom;
	private boolean specialsFixedStockRoom;

	public PlantProductGroupSettings() {
	}

	public StockRoom getDefaultStockRoom() {
		return defaultStockRoom;
	}

	public void setDefaultStockRoom(StockRoom defaultStockRoom) {
		this.defaultStockRoom = defaultStockRoom;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public Plant getPlant() {
		return plant;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public StockRoom getSpecialsDefaultStockRoom() {
		return specialsDefaultStockRoom;
	}

	public void setSpecialsDefaultStockRoom(StockRoom specialsDefaultStockRoom) {
		this.specialsDefaultStockRoom = specialsDefaultStockRoom;
	}

	public boolean isSpecialsFixedStockRoom() {
		return specialsFixedStockRoom;
	}

	public void setSpecialsFixedStockRoom(boolean specialsFixedStockRoom) {
		this.specialsFixedStockRoom = specialsFixedStockRoom;
	}
}
