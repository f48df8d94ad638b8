/*
 * Cuts the multi-read batch contents down to two columns, product description and quantity, for
 * MultiReadInscanBatchContents rows. Its own res field, loaded from the inscan batch contents
 * bundle, hides the parent's. Headers read from it, while footer text produced by the parent still
 * comes from the parent's multi read scan bundle.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of MultiReadInscanBatchContents rows: product description, quantity.
 */
public class MultiReadRagPoolBatchContentsTableModel extends MultiReadBatchContentsTableModel {

	/**
	 * Shadows the protected res of MultiReadBatchContentsTableModel; each instance holds both
	 * fields.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadInscanBatchContents_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductDescription");
		case 1:
			return res.getString("colQuantity");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof MultiReadInscanBatchContents)) {
			return null;
		}
		MultiReadInscanBatchContents multiReadInscanBatchContents = (MultiReadInscanBatchContents) getObjectAt(row);
		switch (col) {
		case 0:
			return multiReadInscanBatchContents.getProductDescription();
		case 1:
			return multiReadInscanBatchContents.getQuantity();
		default:
			return null;
		}
	}

	/** The footer shows "Totals" under the product and the total quantity under the quantity. */
	@Override
	public Object getColumnFooterValue(int col) {
		// Maps this model's columns onto the parent's footer. Column 0 takes the parent's column 0
		// label, and column 1 takes the parent's column 2 total from getNoOfApprovedItems. With
		// quantities 4 and 6 the footer reads Totals, 10.
		return col == 0 ? super.getColumnFooterValue(0) : col == 1 ? super.getColumnFooterValue(2) : null;
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "productDescription";
		case 1:
			return "quantity";
		default:
			return null;
		}
	}
}
