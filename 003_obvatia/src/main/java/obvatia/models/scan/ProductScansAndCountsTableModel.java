package obvatia.models.scan;

/**
 * Product lines of a distribution point's scans and counts, 12 columns: the columns of the pool
 * outscan's products (same rows, same hidden columns 3 and 5), then 9 to 11; the footer totals the
 * quantity columns.
 */
public class ProductScansAndCountsTableModel extends ProductsOutscanPoolItemsTableModel {

	private static final long serialVersionUID = 1L;

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public Object getColumnFooterValue(int col) {
		if (getColumnClass(col) != Integer.class) {
			return "";
		}
		int sum = 0;
		for (int row = 0; row < getRowCount(); row++) {
			sum += (Integer) getValueAt(row, col);
		}
		return sum;
	}
}
