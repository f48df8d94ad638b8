package obvatia.forms.delivery;

import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Model of the full-load product and product-group tabs. The server gives one row per product
 * (ID, code, description, size, requested, delivered) or per product group (the same without the
 * size); remaining and fill percentage are worked out here.
 */
class FullLoadProductsTableModel extends ABSDefaultTableModel {

	private final boolean withSize;

	FullLoadProductsTableModel(boolean withSize) {
		this.withSize = withSize;
		ABSResourceBundle res = ABSResourceBundle.getBundle("FullLoadRequirementScan_Res");
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString(withSize ? "colProduct" : "colProductGroup"), String.class, true, "CODE");
		addColumn("COLUMN_2", res.getString("colDescription"), String.class, true, "DESCRIPTION");
		if (withSize)
			addColumn("COLUMN_3", res.getString("colSize"), String.class, true, "SIZECODE");
		addColumn("COLUMN_4", res.getString("colQtyNeeded"), Long.class, true, null);
		addColumn("COLUMN_5", res.getString("colQtyFilled"), Long.class, true, null);
		addColumn("COLUMN_6", res.getString("colQtyFRemaining"), Long.class, true, null);
		addColumn("COLUMN_7", res.getString("colFill"), Long.class, true, null);
	}

	/**
	 * Requested and delivered are the last two values of the server row; remaining is requested
	 * minus delivered and fill is delivered in percent of requested (100 when nothing is needed).
	 */
	protected ArrayList mapObjectToRow(Object obj) {
		if (!(obj instanceof ArrayList))
			return null;
		ArrayList data = (ArrayList) obj;
		int count = withSize ? 6 : 5;
		ArrayList row = new ArrayList(data.subList(0, count - 2));
		long requested = toLong(data.get(count - 2));
		long delivered = toLong(data.get(count - 1));
		row.add(Long.valueOf(requested));
		row.add(Long.valueOf(delivered));
		row.add(Long.valueOf(requested - delivered));
		row.add(Long.valueOf(requested == 0 ? 100 : delivered * 100 / requested));
		return row;
	}

	public Object mapRowToObject(ArrayList data) {
		return data;
	}

	private static long toLong(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}
}
