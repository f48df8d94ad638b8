/*
 * Supplies a two-column list of stock rooms, code and name, for a combo box, with property names
 * for each column and blank cells for the placeholder row.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class StockRoomComboModel extends ABSPOTableModel {
	/**
	 * Loaded lazily on the first getColumnName call.
	 */
	ABSResourceBundle res;

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int col) {
		if (res == null) {
			res = ABSResourceBundle.getBundle("StockRoom_Res");
		}

		switch (col) {
		case 0:
			return res.getString("Code");
		case 1:
			return res.getString("Name");
		default:
			return null;
		}
	}
	
	public Object getValueAt(int row, int col) {

		// The placeholder row, equal to the inherited nullValue, shows empty cells in every column
		// before any cast to StockRoom.
		if (getObjectAt(row).equals(nullValue)) {
		      return null;
		}

		switch (col) {
		case 0:
            return ((StockRoom) getObjectAt(row)).getCode();
		case 1:
            return ((StockRoom) getObjectAt(row)).getName();
		default:
			return null;
		}
	}
	
	public String getColumnProperty(int column) {
		switch (column) {
		case 0:
			return "code";
		case 1:
			return "name";
		default:
			return null;
		}
	}

}
