/*
 * Shows CleanUpScanConfiguration rows in four columns. getValueAt reads the week limit, the
 * minimum scan count and the timestamp straight from the row object. It turns the stored system
 * user ID into a user name through the application server proxy. getColumnProperty names
 * properties for the first two columns only; the user and timestamp columns have none.
 */
package obvatia.models.scan;

import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CleanUpScanConfiguration rows: clean scans up to week, min no scans remaining,
 * system user, timestamp.
 */
public class CleanUpScanConfigurationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanUpScanConfiguration_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCleanScansUpToWeek");
		case 1:
			return res.getString("colMinNoScansRemaining");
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
			return Integer.class;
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
		// Rows that are not a CleanUpScanConfiguration, null rows included, give empty cells
		// rather than a ClassCastException.
		if (!(getObjectAt(row) instanceof CleanUpScanConfiguration)) {
			return null;
		}
		CleanUpScanConfiguration cleanUpScanConfiguration = (CleanUpScanConfiguration) getObjectAt(row);
		switch (col) {
		case 0:
			return cleanUpScanConfiguration.getCleanScansUpToWeek();
		case 1:
			return cleanUpScanConfiguration.getMinNoScansRemaining();
		case 2:
			// The proxy is called each time this cell's value is asked for, not once per row
			// object.
			return ProxyAppServer.getInstance().getSysUserName(cleanUpScanConfiguration.getSystemUserID());
		case 3:
			return cleanUpScanConfiguration.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "cleanScansUpToWeek";
		case 1:
			return "minNoScansRemaining";
		default:
			// Columns 2 and 3, and any column out of range, have no property name.
			return null;
		}
	}
}
