/*
 * Widens the multi-read batch table to six String columns for the flag scan: ID code, product,
 * size, customer, wearer and status of each MultiReadFlagScanBatchContents line. Headers come from
 * the inherited res bundle.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadFlagScanBatchContents;

/**
 * Items of a multi-read batch for the flag scan, one item a row; the footer counts the items.
 */
public class MultiReadFlagScanBatchContentsTableModel extends MultiReadBatchContentsTableModel {

	private static final long serialVersionUID = 1L;

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colIDCode");
		case 1: return res.getString("colProductDescription");
		case 2: return res.getString("colSizeDescription");
		case 3: return res.getString("colCustomer");
		case 4: return res.getString("colWearer");
		case 5: return res.getString("colStatus");
		default: return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		MultiReadFlagScanBatchContents line = (MultiReadFlagScanBatchContents) getObjectAt(row);
		// A null row gives null in every column.
		if (line == null) {
			return null;
		}
		switch (col) {
		case 0: return line.getPrimaryID();
		case 1: return line.getProductDescription();
		case 2: return line.getSizeDescription();
		case 3: return line.getCustomerName();
		case 4: return line.getWearerName();
		case 5: return line.getStatusDescription();
		default: return null;
		}
	}

	@Override
	public Object getColumnFooterValue(int col) {
		// Column 0 shows the Totals label, column 1 the number of rows as a Long, and every other
		// column an empty string. With 7 rows the footer reads Totals, 7.
		return col == 0 ? res.getString("Totals") : col == 1 ? (Object) Long.valueOf(getRowCount()) : "";
	}
}
