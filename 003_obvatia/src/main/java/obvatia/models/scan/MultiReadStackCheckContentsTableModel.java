package obvatia.models.scan;

import obvatia.bl.scan.MultiReadStackCheckStackContents;

/**
 * Lines of a stack check: the product (or the pack) read, its customer and the number of pieces,
 * with the ID code of the tag in front when the lines are single items. The footer totals the
 * pieces.
 */
public class MultiReadStackCheckContentsTableModel extends MultiReadBatchContentsTableModel {

	private final boolean showIDCode;

	/** @param showIDCode whether the first column shows the ID code of each line */
	public MultiReadStackCheckContentsTableModel(boolean showIDCode) {
		this.showIDCode = showIDCode;
	}

	/** the column of the model for a displayed column; -1 for the ID code */
	private int field(int col) {
		return showIDCode ? col - 1 : col;
	}

	@Override
	public int getColumnCount() {
		return showIDCode ? 4 : 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (field(col)) {
		case -1:
			return res.getString("colIDCode");
		case 0:
			return res.getString("colProductDescription");
		case 1:
			return res.getString("colCustomer");
		case 2:
			return res.getString("colQuantity");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return field(col) == 2 ? Long.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof MultiReadStackCheckStackContents)) {
			return null;
		}
		MultiReadStackCheckStackContents line = (MultiReadStackCheckStackContents) getObjectAt(row);
		switch (field(col)) {
		case -1:
			return line.getIDCode();
		case 0:
			return line.isPack() ? line.getPackStackDescription() : line.getProductDescription();
		case 1:
			return line.getCustomerName();
		case 2:
			return Long.valueOf(line.getNoPieces());
		default:
			return null;
		}
	}

	/** @return the number of pieces of the lines */
	@Override
	public long getNoOfApprovedItems() {
		long sum = 0;
		for (int row = 0; row < getRowCount(); row++) {
			if (getObjectAt(row) instanceof MultiReadStackCheckStackContents) {
				sum += ((MultiReadStackCheckStackContents) getObjectAt(row)).getNoPieces();
			}
		}
		return sum;
	}

	@Override
	public Object getColumnFooterValue(int col) {
		if (col == 0) {
			return res.getString("Totals");
		}
		if (col == getColumnCount() - 1) {
			return getNoOfApprovedItems();
		}
		return col > 0 && col < getColumnCount() ? "" : null;
	}
}
