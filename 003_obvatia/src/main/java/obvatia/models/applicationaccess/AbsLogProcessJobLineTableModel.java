package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of AbsLogProcessJobLine rows: message, priority, system user, timestamp.
 */
public class AbsLogProcessJobLineTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colMessage");
		case 1:
			return res.getString("colPriority");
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
			return String.class;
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
		if (!(getObjectAt(row) instanceof AbsLogProcessJobLine)) {
			return null;
		}
		AbsLogProcessJobLine absLogProcessJobLine = (AbsLogProcessJobLine) getObjectAt(row);
		switch (col) {
		case 0:
			return absLogProcessJobLine.getMessage();
		case 1:
			return absLogProcessJobLine.getPriority();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(absLogProcessJobLine.getSystemUserID());
		case 3:
			return absLogProcessJobLine.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "message";
		case 1:
			return "priority";
		default:
			return null;
		}
	}
}
