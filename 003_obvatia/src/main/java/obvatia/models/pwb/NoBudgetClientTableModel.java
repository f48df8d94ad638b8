/*
 * Renders NoBudgetClient rows as client name, user name and timestamp, turning the stored user ID
 * into a name through the application server proxy.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.NoBudgetClient;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of NoBudgetClient rows: client name, system user, timestamp.
 */
public class NoBudgetClientTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("NoBudgetClient_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colClientName");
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
		// Column 2 is declared Timestamp; the rest, including any unknown index, are String.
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
		// Rows that are null or not a NoBudgetClient show null everywhere.
		if (!(getObjectAt(row) instanceof NoBudgetClient)) {
			return null;
		}
		NoBudgetClient noBudgetClient = (NoBudgetClient) getObjectAt(row);
		switch (col) {
		case 0:
			return noBudgetClient.getClient() == null ? null : noBudgetClient.getClient().getName();
		case 1:
			// Asks the ProxyAppServer singleton for the name each time the cell is read; this
			// model keeps no cache of its own.
			return ProxyAppServer.getInstance().getSysUserName(noBudgetClient.getSystemUserID());
		case 2:
			return noBudgetClient.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the client name column has a property path, client.name; the user and timestamp
		// columns return null.
		switch (col) {
		case 0:
			return "client.name";
		default:
			return null;
		}
	}
}
