package obvatia.forms.ors;

import obvatia.swing.JABSTablePanel;

/**
 * The items scanned into a cleanroom batch for one delivery; removing them from the grid takes
 * them out of the batch.
 */
public class JCleanroomBatchScannedContent extends JCleanRoomBatchContentFromCleanroomBatch {

	private static final long serialVersionUID = 1L;

	@Override
	protected JABSTablePanel createContentTable() {
		return new CleanroomBatchScannedTable();
	}
}
