/*
 * Lists items scanned at final inspection in four columns. The stay number and wearer ID come
 * straight from the FinalInspectionScannedItem, and the timestamp is shown as stored. The system
 * user ID is turned into a name through the application server proxy. Only the stay number and
 * wearer ID columns have property names.
 */
package obvatia.models.scan;

import obvatia.bl.scan.FinalInspectionScannedItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of FinalInspectionScannedItem rows: stay nr, wearer id, system user, timestamp.
 */
public class FinalInspectionItemsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FinalInspection_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStayNr");
		case 1:
			return res.getString("colWearerId");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not a FinalInspectionScannedItem give empty cells.
		if (!(getObjectAt(row) instanceof FinalInspectionScannedItem)) {
			return null;
		}
		FinalInspectionScannedItem finalInspectionScannedItem = (FinalInspectionScannedItem) getObjectAt(row);
		switch (col) {
		case 0:
			return finalInspectionScannedItem.getStayNr();
		case 1:
			return finalInspectionScannedItem.getWearerId();
		case 2:
			// The proxy is called each time this cell's value is asked for.
			return ProxyAppServer.getInstance().getSysUserName(finalInspectionScannedItem.getSystemUserID());
		case 3:
			return finalInspectionScannedItem.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "stayNr";
		case 1:
			return "wearerId";
		default:
			return null;
		}
	}
}
