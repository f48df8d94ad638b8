package obvatia.models.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of MultiReadDirectIssuePoolBatchContents rows, the ID codes read for an issue: ID code, quantity, and the
 * outcome of its validation (2): the multi read scan's approved text, which MultiReadDirectIssuePoolBatchContentsTable
 * compares the column with to mark the rejected rows, or the error message.
 */
public class MultiReadDirectIssuePoolBatchContentsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadDirectIssuePoolBatchContents_Res");
	private transient ABSResourceBundle resScan = ABSResourceBundle.getBundle("MultiReadScan_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colIDCode");
		case 1:
			return res.getString("colQuantity");
		case 2:
			return res.getString("colStatus");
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
			return contents.getIDCode();
		case 1:
			return contents.getQuantity();
		case 2:
			return contents.isValidatedOK() ? resScan.getString("lblApproved") : contents.getErrorMessage();
		default:
			return null;
		}
	}
}
