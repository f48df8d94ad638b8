package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Cleanroom Batch PKBox of the ors domain, as its callers use it.
 */
public class CleanroomBatchPKBox extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CleanroomBatchPKBox() {
	}

	public CleanroomBatchPKBox(long id) {
		super(id);
	}
}
