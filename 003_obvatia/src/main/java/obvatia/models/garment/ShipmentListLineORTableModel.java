/*
 * Shows ShipmentListLineOR rows in four columns. COLUMNS holds the header keys, so the column
 * count and header order follow that array. getColumnProperty returns null for every column.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ShipmentListLineOR rows: transport unit number, product, size, quantity shipped.
 */
public class ShipmentListLineORTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentListLine_Res");
	/**
	 * The array index is the column index. Adding a key adds a column, but getColumnClass and
	 * getValueAt must be extended to match.
	 */
	private static final String[] COLUMNS = {"colTransportUnitNumber", "colProductCode", "colSizeCode",
			"colQuantityShipped"};

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		// There is no default case. An index outside COLUMNS throws ArrayIndexOutOfBoundsException
		// instead of returning an empty name.
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		// Columns 0 and 3 are Integer, matching the Integer.valueOf results in getValueAt. Product
		// and size codes are String.
		return col == 0 || col == 3 ? Integer.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		// The cast is unchecked, so every row must be a ShipmentListLineOR.
		ShipmentListLineOR sll = (ShipmentListLineOR) getObjectAt(row);
		switch (col) {
		case 0:
			// Integer.valueOf makes the transport unit number an Integer, as its column class
			// requires.
			return Integer.valueOf(sll.getTransportUnitNumber());
		case 1:
			return sll.getProduct() == null ? null : sll.getProduct().getCode();
		case 2:
			return sll.getSizeDefinition() == null ? null : sll.getSizeDefinition().getCode();
		case 3:
			return Integer.valueOf(sll.getQuantityShipped());
		}
		// Any column index outside 0 to 3 gives null.
		return null;
	}

	public String getColumnProperty(int col) {
		return null;
	}
}
