/*
 * Lets a table show AbsLogProcessJobLine rows. The column count, names, classes and values are
 * given per column index, with names taken from the ProcessLogForm_Res bundle. getValueAt reads
 * the row's line and turns its system user ID into a name through the application server proxy.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of AbsLogProcessJobLine rows, in the order of AbsLogProcessJobLineTable: ID,
 * timestamp, priority (which the table renders as its option text), message, system user.
 */
public class AbsLogProcessJobLineTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colID");
		case 1:
			return res.getString("colTimestamp");
		case 2:
			return res.getString("colPriority");
		case 3:
			return res.getString("colMessage");
		case 4:
			return res.getString("colSystemUser");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Timestamp.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that holds anything other than a log line, null included, shows empty cells.
		if (!(getObjectAt(row) instanceof AbsLogProcessJobLine)) {
			return null;
		}
		AbsLogProcessJobLine absLogProcessJobLine = (AbsLogProcessJobLine) getObjectAt(row);
		switch (col) {
		case 0:
			return absLogProcessJobLine.getID();
		case 1:
			return absLogProcessJobLine.getTimestamp();
		case 2:
			return absLogProcessJobLine.getPriority();
		case 3:
			return absLogProcessJobLine.getMessage();
		case 4:
			// The name is looked up on every call for this cell, from the row's system user ID.
			return ProxyAppServer.getInstance().getSysUserName(absLogProcessJobLine.getSystemUserID());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the priority and message columns name a property; every other column returns null.
		switch (col) {
		case 2:
			return "priority";
		case 3:
			return "message";
		default:
			return null;
		}
	}
}
