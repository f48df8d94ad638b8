package obvatia.models.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the rejected MultiReadDirectIssuePoolBatchContents of an issue scan, one row per error message as the
 * multi read panel groups them: error message, quantity.
 */
public class MultiReadExceptionReasonIssueInfoTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colReason");
		case 1:
			return res.getString("colQuantity");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 1 ? Integer.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof MultiReadDirectIssuePoolBatchContents)) {
			return null;
		}
		MultiReadDirectIssuePoolBatchContents contents = (MultiReadDirectIssuePoolBatchContents) getObjectAt(row);
		switch (col) {
		case 0:
			return contents.getErrorMessage();
		case 1:
			return contents.getQuantity();
		default:
			return null;
		}
	}
}
