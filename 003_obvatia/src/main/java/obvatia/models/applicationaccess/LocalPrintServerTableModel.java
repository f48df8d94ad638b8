package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LocalPrintServer rows: plant code, code, description, hostname, websrv port,
 * system user, timestamp.
 */
public class LocalPrintServerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LocalPrintServer_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colCode");
		case 2:
			return res.getString("colDescription");
		case 3:
			return res.getString("colHostname");
		case 4:
			return res.getString("colWebsrvPort");
		case 5:
			return res.getString("colSystemUser");
		case 6:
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
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof LocalPrintServer)) {
			return null;
		}
		LocalPrintServer localPrintServer = (LocalPrintServer) getObjectAt(row);
		switch (col) {
		case 0:
			return localPrintServer.getPlant() == null ? null : localPrintServer.getPlant().getCode();
		case 1:
			return localPrintServer.getCode();
		case 2:
			return localPrintServer.getDescription();
		case 3:
			return localPrintServer.getHostname();
		case 4:
			return localPrintServer.getWebsrvPort();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(localPrintServer.getSystemUserID());
		case 6:
			return localPrintServer.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "plant.code";
		case 1:
			return "code";
		case 2:
			return "description";
		case 3:
			return "hostname";
		case 4:
			return "websrvPort";
		default:
			return null;
		}
	}
}
