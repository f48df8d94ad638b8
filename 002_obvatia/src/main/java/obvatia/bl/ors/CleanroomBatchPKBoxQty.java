package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Cleanroom Batch PKBox Qty of the ors domain, as its callers use it.
 */
public class CleanroomBatchPKBoxQty extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CleanroomBatchPKBox cleanroomBatchPKBox;

	public CleanroomBatchPKBoxQty() {
	}

	public CleanroomBatchPKBox getCleanroomBatchPKBox() {
		return cleanroomBatchPKBox;
	}

	public void setCleanroomBatchPKBox(CleanroomBatchPKBox cleanroomBatchPKBox) {
		this.cleanroomBatchPKBox = cleanroomBatchPKBox;
	}
}
