/*
 * A numbered box within a cleanroom batch for one batch customer; CleanroomBatchPKBoxQty rows
 * point at it to record how much of each product it holds.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class CleanroomBatchPKBox extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** the batch, its customer (the distribution point) and the box's number in the batch */
	private CleanroomBatch cleanroomBatch;
	private CleanroomBatchCustomer cleanroomBatchCustomer;
	/**
	 * An int that reads 0 until set, so a box built with the no-argument constructor has number 0.
	 */
	private int boxNumber;


	public CleanroomBatchPKBox() {
	}

	public CleanroomBatchPKBox(long id) {
		super(id);
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}
}
