/*
 * Lets a table show AppServerCluster rows in six columns, with names from the AppServerCluster_Res
 * bundle. getValueAt reads each value from the row's cluster. It shows the master application
 * server by its toString text and the system user by the name the application server proxy gives
 * for its ID.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of AppServerCluster rows: code, description, type, master application server, system
 * user, timestamp.
 */
public class AppServerClusterTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AppServerCluster_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colType");
		case 3:
			return res.getString("colMasterApplicationServer");
		case 4:
			return res.getString("colSystemUser");
		case 5:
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
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row without an AppServerCluster, null included, shows empty cells.
		if (!(getObjectAt(row) instanceof AppServerCluster)) {
			return null;
		}
		AppServerCluster appServerCluster = (AppServerCluster) getObjectAt(row);
		switch (col) {
		case 0:
			return appServerCluster.getCode();
		case 1:
			return appServerCluster.getDescription();
		case 2:
			return appServerCluster.getType();
		case 3:
			// A cluster with no master server shows an empty cell.
			return appServerCluster.getMasterApplicationServer() == null
					? null : appServerCluster.getMasterApplicationServer().toString();
		case 4:
			// The name is asked for on every call for this cell, from the cluster's system user
			// ID.
			return ProxyAppServer.getInstance().getSysUserName(appServerCluster.getSystemUserID());
		case 5:
			return appServerCluster.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only code, description and type name a property; columns 3 to 5 return null.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "type";
		default:
			return null;
		}
	}
}
