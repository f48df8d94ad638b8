/*
 * Shows LocalPrintServer rows in eight cells. The plant code and name are read through the row's
 * plant link, and the user ID is turned into a name by the app server proxy. Rows that are null or
 * of another type give null in every column.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LocalPrintServer rows: plant code, plant name, code, description, hostname, websrv
 * port, system user, timestamp.
 */
public class LocalPrintServerTableModel extends ABSPOTableModel {

	/**
	 * The header texts are read from the LocalPrintServer_Res bundle once, when the model is
	 * created.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LocalPrintServer_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colPlantName");
		case 2:
			return res.getString("colCode");
		case 3:
			return res.getString("colDescription");
		case 4:
			return res.getString("colHostname");
		case 5:
			return res.getString("colWebsrvPort");
		case 6:
			return res.getString("colSystemUser");
		case 7:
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
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			// The port column is the only Integer; column 7 is Timestamp and the others are
			// String.
			return Integer.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof is false for null, so an empty row slot gives null instead of a cast error.
		if (!(getObjectAt(row) instanceof LocalPrintServer)) {
			return null;
		}
		LocalPrintServer localPrintServer = (LocalPrintServer) getObjectAt(row);
		switch (col) {
		case 0:
			// A server without a plant leaves both plant cells empty.
			return localPrintServer.getPlant() == null ? null : localPrintServer.getPlant().getCode();
		case 1:
			return localPrintServer.getPlant() == null ? null : localPrintServer.getPlant().getName();
		case 2:
			return localPrintServer.getCode();
		case 3:
			return localPrintServer.getDescription();
		case 4:
			return localPrintServer.getHostname();
		case 5:
			// The port is returned as the getter gives it, under the Integer class declared for
			// column 5.
			return localPrintServer.getWebsrvPort();
		case 6:
			// The proxy is asked for the user name on every read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(localPrintServer.getSystemUserID());
		case 7:
			return localPrintServer.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// plant.code is a nested path through the server's plant. The plant name, user and
		// timestamp columns have no path and return null.
		switch (col) {
		case 0:
			return "plant.code";
		case 2:
			return "code";
		case 3:
			return "description";
		case 4:
			return "hostname";
		case 5:
			return "websrvPort";
		default:
			return null;
		}
	}
}
