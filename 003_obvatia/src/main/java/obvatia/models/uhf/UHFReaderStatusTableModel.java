/*
 * Shows each UHFReaderStatus row in four columns: status, reader configuration ID, system user
 * name and timestamp. Headers come from the UHFReaderStatus_Res bundle. The user name is looked up
 * through ProxyAppServer each time that cell is read, while the other three are plain getters.
 */
package obvatia.models.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of UHFReaderStatus rows: status, uhf reader configuration id, system user,
 * timestamp.
 */
public class UHFReaderStatusTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UHFReaderStatus_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStatus");
		case 1:
			return res.getString("colUhfReaderConfigurationID");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	/**
	 * Columns 0 and 1 are numeric, the status as Integer and the configuration ID as Long.
	 */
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
		// Null rows and rows of another type give null in every column.
		if (!(getObjectAt(row) instanceof UHFReaderStatus)) {
			return null;
		}
		UHFReaderStatus uhfReaderStatus = (UHFReaderStatus) getObjectAt(row);
		switch (col) {
		case 0:
			return uhfReaderStatus.getStatus();
		case 1:
			return uhfReaderStatus.getUhfReaderConfigurationID();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(uhfReaderStatus.getSystemUserID());
		case 3:
			return uhfReaderStatus.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * The user name and timestamp columns have no property path and give null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "status";
		case 1:
			return "uhfReaderConfigurationID";
		default:
			return null;
		}
	}
}
