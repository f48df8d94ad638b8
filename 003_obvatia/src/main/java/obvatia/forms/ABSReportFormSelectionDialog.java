package obvatia.forms;

import java.awt.Frame;

/**
 * Selection dialog of a report: the user chooses the report's selections in the main panel and
 * OK prints or previews the report.
 */
public abstract class ABSReportFormSelectionDialog extends ABSSelectionDialog {

	public ABSReportFormSelectionDialog() {
		super();
	}

	public ABSReportFormSelectionDialog(Frame frame) {
		super(frame);
	}
}
