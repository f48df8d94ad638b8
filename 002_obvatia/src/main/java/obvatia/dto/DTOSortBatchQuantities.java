/*
 * Holds four long counts for a sort batch: available, locations, needed and used. They are written
 * through setters only and start at 0 until set.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTOSortBatchQuantities implements Serializable {

	private static final long serialVersionUID = 1L;

	private long qtyAvailable;
	private long qtyLocations;
	private long qtyNeeded;
	private long qtyUsed;

	public DTOSortBatchQuantities() {
	}

	public void setQtyAvailable(long qtyAvailable) {
		this.qtyAvailable = qtyAvailable;
	}

	public void setQtyLocations(long qtyLocations) {
		this.qtyLocations = qtyLocations;
	}

	public void setQtyNeeded(long qtyNeeded) {
		this.qtyNeeded = qtyNeeded;
	}

	public void setQtyUsed(long qtyUsed) {
		this.qtyUsed = qtyUsed;
	}
}
