/*
 * Lists stock room locations in a combo with two String columns, area code and cycle count group,
 * headed from StockRoomLocation_Res. Null rows and the inherited nullValue placeholder show blank
 * in both columns. Each column maps directly to the areaCode or cycleCountGroup property.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of StockRoomLocation rows: area code, cycle count group.
 * The empty placeholder row shows as empty in every column.
 */
public class StockRoomLocationComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAreaCode");
		case 1:
			return res.getString("colCycleCountGroup");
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
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null is tested first, so equals is never called on a null row; the placeholder is
		// matched with equals.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		// Every other row is cast to StockRoomLocation without a type check.
		StockRoomLocation stockRoomLocation = (StockRoomLocation) getObjectAt(row);
		switch (col) {
		case 0:
			return stockRoomLocation.getAreaCode();
		case 1:
			return stockRoomLocation.getCycleCountGroup();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "areaCode";
		case 1:
			return "cycleCountGroup";
		default:
			return null;
		}
	}
}
