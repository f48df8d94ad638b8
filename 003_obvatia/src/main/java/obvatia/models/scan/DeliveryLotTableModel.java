package obvatia.models.scan;

/**
 * Table model of the DeliveryLoadDetail rows of a delivery lot to scan out, in the order in which the lot's query gives
 * them: sort position, quantity to deliver, personalized available quantity, wearer number and name, product code and
 * description, size code, finishing method code, scanned personalized, scanned from the pool, and the quantity still
 * to do (11), which DeliveryLotTable colours; the values as DeliveryLotDetailsTableModel gives them.
 */
public class DeliveryLotTableModel extends DeliveryLotDetailsTableModel {

	/** for each column, the column of DeliveryLotDetailsTableModel */
	private static final int[] DETAIL_COLUMNS = { 6, 7, 8, 1, 0, 3, 2, 4, 5, 9, 10, 11 };

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public String getColumnName(int col) {
		return col < 0 || col >= DETAIL_COLUMNS.length ? "" : super.getColumnName(DETAIL_COLUMNS[col]);
	}

	@Override
	public Class getColumnClass(int col) {
		return col < 0 || col >= DETAIL_COLUMNS.length ? String.class : super.getColumnClass(DETAIL_COLUMNS[col]);
	}

	@Override
	public Object getValueAt(int row, int col) {
		return col < 0 || col >= DETAIL_COLUMNS.length ? null : super.getValueAt(row, DETAIL_COLUMNS[col]);
	}
}
