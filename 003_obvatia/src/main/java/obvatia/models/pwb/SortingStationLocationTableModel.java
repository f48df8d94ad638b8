/*
 * Renders LTXSortingStationLocation child rows as position, position code, row, user name and
 * timestamp, with headers from SortingStation_Res; cells are read through getValueAt by row index.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.LTXSortingStationLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LTXSortingStationLocation rows: position, position code, row, system user,
 * timestamp.
 */
public class SortingStationLocationTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingStation_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPosition");
		case 1:
			return res.getString("colPositionCode");
		case 2:
			return res.getString("colRow");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Position and row are Integer, position code and user name String, and column 4
		// Timestamp.
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or foreign rows yield null in each column.
		if (!(getObjectAt(row) instanceof LTXSortingStationLocation)) {
			return null;
		}
		LTXSortingStationLocation ltxSortingStationLocation = (LTXSortingStationLocation) getObjectAt(row);
		switch (col) {
		case 0:
			return ltxSortingStationLocation.getPosition();
		case 1:
			return ltxSortingStationLocation.getPositionCode();
		case 2:
			// Column 2 shows the location's own row value, not the table row index passed in.
			return ltxSortingStationLocation.getRow();
		case 3:
			// The user name comes from the application server proxy on each read.
			return ProxyAppServer.getInstance().getSysUserName(ltxSortingStationLocation.getSystemUserID());
		case 4:
			return ltxSortingStationLocation.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The three data columns map to their properties; user and timestamp have none.
		switch (col) {
		case 0:
			return "position";
		case 1:
			return "positionCode";
		case 2:
			return "row";
		default:
			return null;
		}
	}
}
