/*
 * Gives a two-column combo view of StockRoomLocation rows: whether the location is empty and the
 * name of its system user, with headers from StockRoomLocation_Res. getValueAt shows the inherited
 * nullValue placeholder row as blank. Only the first column has a property name.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of StockRoomLocation rows: empty, system user.
 * The empty placeholder row shows as empty in every column.
 */
public class RowLocationComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colEmpty");
		case 1:
			return res.getString("colSystemUser");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Boolean.class;
		case 1:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row, or one equal to the nullValue placeholder, returns null before the cast to
		// StockRoomLocation.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		StockRoomLocation stockRoomLocation = (StockRoomLocation) getObjectAt(row);
		switch (col) {
		case 0:
			// Reports the location's own empty flag, not whether the row is a placeholder, which
			// was handled above.
			return stockRoomLocation.isEmpty();
		case 1:
			// Only the user id is on the row, and the name is fetched through the proxy on each
			// read.
			return ProxyAppServer.getInstance().getSysUserName(stockRoomLocation.getSystemUserID());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the empty flag maps to a property; the system user column returns null.
		switch (col) {
		case 0:
			return "empty";
		default:
			return null;
		}
	}
}
