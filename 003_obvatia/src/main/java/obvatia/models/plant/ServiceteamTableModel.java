/*
 * Shows ServiceTeam rows in three columns: code, the name of the system user who last saved the
 * row and the timestamp, with headers from the Plant_Res bundle. getColumnProperty names a
 * property only for the code column; the other two return null.
 */
package obvatia.models.plant;

import obvatia.bl.plant.ServiceTeam;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ServiceTeam rows: code, system user, timestamp.
 */
public class ServiceteamTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colSystemUser");
		case 2:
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or non-ServiceTeam rows give null in every column.
		if (!(getObjectAt(row) instanceof ServiceTeam)) {
			return null;
		}
		ServiceTeam serviceTeam = (ServiceTeam) getObjectAt(row);
		switch (col) {
		case 0:
			return serviceTeam.getCode();
		case 1:
			// The name is resolved from the stored user ID through the application server proxy
			// whenever the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(serviceTeam.getSystemUserID());
		case 2:
			return serviceTeam.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		default:
			return null;
		}
	}
}
