/*
 * Shows the same two columns as the plain exception reason model, quantity then reason, over
 * MultiReadExceptionReasonInfo rows. Both are read straight from getQuantity and
 * getReasonDescription. The rejected total is the sum of those same quantities across the rows, so
 * it matches the figures the table shows.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadExceptionReasonInfo;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of MultiReadExceptionReasonInfo rows: quantity (pieces, a bundle counting the pieces it holds), reason.
 */
public class MultiReadExceptionReasonInfoWithBundleTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colQuantity");
		case 1:
			return res.getString("colReason");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof MultiReadExceptionReasonInfo)) {
			return null;
		}
		MultiReadExceptionReasonInfo multiReadExceptionReasonInfo = (MultiReadExceptionReasonInfo) getObjectAt(row);
		switch (col) {
		case 0:
			return multiReadExceptionReasonInfo.getQuantity();
		case 1:
			return multiReadExceptionReasonInfo.getReasonDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "quantity";
		default:
			return null;
		}
	}

	/**
	 * @return the total quantity of the rejected items listed; 0 without rows
	 */
	public long getNoOfRejectedItems() {
		long sum = 0;
		for (int row = 0; row < getRowCount(); row++) {
			// Only MultiReadExceptionReasonInfo rows count; for two rows of 5 and 1 the result is
			// 6.
			if (getObjectAt(row) instanceof MultiReadExceptionReasonInfo) {
				sum += ((MultiReadExceptionReasonInfo) getObjectAt(row)).getQuantity();
			}
		}
		return sum;
	}
}
