package obvatia.forms.ors;

import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * Shows what a cleanroom batch holds: a summary, the details and the content, each in a tab.
 */
public class JCleanRoomBatchContent extends JABSPresentationObjectGeneric<DTOCleanroomBatch> {

	private static final long serialVersionUID = 1L;

	private CleanRoomBatchViewSummaryTable summaryTable;
	private CleanRoomBatchViewDetailsTable detailsTable;
	private CleanRoomBatchViewContentTable contentTable;

	@Override
	protected void jbInit() {
		summaryTable = new CleanRoomBatchViewSummaryTable(this);
		summaryTable.setParentPresentationObject(this);
		detailsTable = new CleanRoomBatchViewDetailsTable(this);
		detailsTable.setParentPresentationObject(this);
		contentTable = new CleanRoomBatchViewContentTable(this);
		contentTable.setParentPresentationObject(this);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(summaryTable.getTitle(), summaryTable);
		tabs.addTab(detailsTable.getTitle(), detailsTable);
		tabs.addTab(contentTable.getTitle(), contentTable);
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	@Override
	protected void mapObjectToScreen(DTOCleanroomBatch batch) {
		summaryTable.populate();
		detailsTable.populate();
		contentTable.populate();
	}

	/**
	 * After the sterilization date of content changed: the summary and details are reloaded, and
	 * so is the grid of batches that opened the dialog.
	 */
	public void refreshForModifiedMinSterilizationDate() {
		summaryTable.populate();
		detailsTable.populate();
		if (getParentDataEntryForm() instanceof JDataEntryDialog
				&& ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel() != null) {
			((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().populate();
		}
	}
}
