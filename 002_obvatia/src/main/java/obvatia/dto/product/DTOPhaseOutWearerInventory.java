/*
 * Holds two WearerInventory objects, one labelled phase-out and one phase-in, together with a
 * ProductConversionSize, in a PersistentObject with a getter and setter for each.
 */
package obvatia.dto.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.WearerInventory;

public class DTOPhaseOutWearerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All three references start null, and the getters return the stored objects themselves, so
	 * changes made through them show in this object.
	 */
	private WearerInventory phaseInWearerInventory;
	private WearerInventory phaseOutWearerInventory;
	private ProductConversionSize productConversionSize;

	public DTOPhaseOutWearerInventory() {
	}

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory) {
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public WearerInventory getPhaseOutWearerInventory() {
		return phaseOutWearerInventory;
	}

	public void setPhaseOutWearerInventory(WearerInventory phaseOutWearerInventory) {
		this.phaseOutWearerInventory = phaseOutWearerInventory;
	}

	public ProductConversionSize getProductConversionSize() {
		return productConversionSize;
	}

	public void setProductConversionSize(ProductConversionSize productConversionSize) {
		this.productConversionSize = productConversionSize;
	}
}
