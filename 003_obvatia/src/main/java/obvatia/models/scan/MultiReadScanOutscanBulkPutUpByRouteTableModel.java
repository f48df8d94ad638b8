/*
 * Shows the MultiReadOutscanPoolBatchContents lines of a bulk put-up by route in six columns:
 * actual delivery, approved quantity, balance, balance based on actual delivery, finishing method
 * and product. It replaces the parent's columns, headers, approved-item total and footer. Headers
 * come from its own bundle, whose res field hides the parent's. From the parent it keeps
 * isCellEditable, so every cell stays read-only.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of MultiReadOutscanPoolBatchContents rows: actual delivery, approved quantity,
 * balance, balance based on actual delivery, finishing method description, product description.
 */
public class MultiReadScanOutscanBulkPutUpByRouteTableModel extends MultiReadBatchContentsTableModel {

	/**
	 * Hides the parent's res field; only this class's column headers read from it.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadOutscanPoolBatchContents_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActualDelivery");
		case 1:
			return res.getString("colApprovedQuantity");
		case 2:
			return res.getString("colBalance");
		case 3:
			return res.getString("colBalanceBasedOnActualDelivery");
		case 4:
			return res.getString("colFinishingMethodDescription");
		case 5:
			return res.getString("colProductDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Long.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof MultiReadOutscanPoolBatchContents)) {
			return null;
		}
		MultiReadOutscanPoolBatchContents multiReadOutscanPoolBatchContents = (MultiReadOutscanPoolBatchContents) getObjectAt(row);
		switch (col) {
		case 0:
			return multiReadOutscanPoolBatchContents.getActualDelivery();
		case 1:
			return multiReadOutscanPoolBatchContents.getApprovedQuantity();
		case 2:
			return multiReadOutscanPoolBatchContents.getBalance();
		case 3:
			return multiReadOutscanPoolBatchContents.getBalanceBasedOnActualDelivery();
		case 4:
			return multiReadOutscanPoolBatchContents.getFinishingMethodDescription();
		case 5:
			return multiReadOutscanPoolBatchContents.getProductDescription();
		default:
			return null;
		}
	}

	/** @return the approved quantity of the lines */
	@Override
	public long getNoOfApprovedItems() {
		long sum = 0;
		for (int row = 0; row < getRowCount(); row++) {
			// Adds each row's approved quantity: with 10 and 15 the result is 25, and with no rows
			// it is 0.
			sum += ((MultiReadOutscanPoolBatchContents) getObjectAt(row)).getApprovedQuantity();
		}
		return sum;
	}

	/** The footer totals the approved quantity. */
	@Override
	public Object getColumnFooterValue(int col) {
		// Only the approved quantity column gets a footer, the Long total. Every other column
		// gives null, so the parent's Totals label is not shown.
		return col == 1 ? Long.valueOf(getNoOfApprovedItems()) : null;
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "actualDelivery";
		case 1:
			return "approvedQuantity";
		case 2:
			return "balance";
		case 3:
			return "balanceBasedOnActualDelivery";
		case 4:
			return "finishingMethodDescription";
		case 5:
			return "productDescription";
		default:
			return null;
		}
	}
}
