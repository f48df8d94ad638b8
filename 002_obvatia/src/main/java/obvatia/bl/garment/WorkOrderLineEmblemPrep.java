/*
 * Records how many of one WorkOrderLineEmblem have been prepared, through a plain count and a
 * reference to that emblem.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WorkOrderLineEmblemPrep extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int qtyPrepared;
	/**
	 * Set only through the setter, since the sole constructor takes no arguments.
	 */
	private WorkOrderLineEmblem workOrderLineEmblem;

	public WorkOrderLineEmblemPrep() {
	}

	public void setQtyPrepared(int qtyPrepared) {
		this.qtyPrepared = qtyPrepared;
	}

	public void setWorkOrderLineEmblem(WorkOrderLineEmblem workOrderLineEmblem) {
		this.workOrderLineEmblem = workOrderLineEmblem;
	}

	public int getQtyPrepared() {
		return qtyPrepared;
	}

	public WorkOrderLineEmblem getWorkOrderLineEmblem() {
		return workOrderLineEmblem;
	}
}
