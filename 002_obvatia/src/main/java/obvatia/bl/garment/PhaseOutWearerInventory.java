/*
 * Ties a phase-out record to the wearer inventory being phased in and to a product conversion
 * size, with a start date; it can only be built with an ID.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversionSize;

public class PhaseOutWearerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds a reference, not an ID, so the linked inventory is whatever object the caller passed
	 * in.
	 */
	private WearerInventory phaseInWearerInventory;
	private ProductConversionSize productConversionSize;
	private Date startDate;

	public PhaseOutWearerInventory(long id) {
		super(id);
	}

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory) {
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public ProductConversionSize getProductConversionSize() {
		return productConversionSize;
	}

	public void setProductConversionSize(ProductConversionSize productConversionSize) {
		this.productConversionSize = productConversionSize;
	}

	/**
	 * Stores the caller's java.util.Date object itself rather than a copy, and null is accepted.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
