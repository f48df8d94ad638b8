package obvatia.models.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of MultiReadDirectIssuePoolBatchContents rows: error message.
 */
public class MultiReadDirectIssuePoolBatchContentsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadDirectIssuePoolBatchContents_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colErrorMessage");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof MultiReadDirectIssuePoolBatchContents)) {
			return null;
		}
		MultiReadDirectIssuePoolBatchContents multiReadDirectIssuePoolBatchContents = (MultiReadDirectIssuePoolBatchContents) getObjectAt(row);
		switch (col) {
		case 0:
			return multiReadDirectIssuePoolBatchContents.getErrorMessage();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "errorMessage";
		default:
			return null;
		}
	}
}
