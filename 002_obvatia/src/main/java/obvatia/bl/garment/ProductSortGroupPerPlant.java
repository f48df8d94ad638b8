/*
 * Links one product sort group to one plant and gives the pair a sequence number, stored as object
 * references.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class ProductSortGroupPerPlant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private ProductSortGroup productSortGroup;
	private int sequenceNumber;

	public ProductSortGroupPerPlant() {
	}

	/**
	 * Builds placeholder references that carry only IDs, so the sort group's code and description
	 * are null. It passes no id to PersistentObject, so this link's own id is whatever the no-arg
	 * super constructor leaves.
	 */
	public ProductSortGroupPerPlant(long productSortGroupID, long plantID) {
		this.productSortGroup = new ProductSortGroup(productSortGroupID);
		this.plant = new Plant(plantID);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public ProductSortGroup getProductSortGroup() {
		return productSortGroup;
	}

	public void setProductSortGroup(ProductSortGroup productSortGroup) {
		this.productSortGroup = productSortGroup;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
