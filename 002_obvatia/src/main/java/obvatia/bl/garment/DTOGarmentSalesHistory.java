/*
 * Holds a garment sales history row that can only be built with an explicit id. It carries the
 * cost center as a raw long id rather than an object.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class DTOGarmentSalesHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set.
	 */
	private long costCenterID;

	public DTOGarmentSalesHistory(long id) {
		super(id);
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}
}
