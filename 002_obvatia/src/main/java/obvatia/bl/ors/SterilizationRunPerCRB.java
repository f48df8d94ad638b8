/*
 * Persistent record holding one CleanroomBatch reference; it is created from an existing id, and
 * the batch is set afterwards and stays null until then.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class SterilizationRunPerCRB extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CleanroomBatch cleanroomBatch;

	public SterilizationRunPerCRB(long id) {
		super(id);
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}
}
