/*
 * Maps each CustomerRanking row to four columns. Priority and ranking are read directly, the
 * system user ID is turned into a name, and the timestamp is shown as stored. getColumnProperty
 * names only the first two columns.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerRanking;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerRanking rows: priority, ranking, system user, timestamp.
 */
public class CustomerRankingTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerRanking_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPriority");
		case 1:
			// The ranking column takes its name from the key lblRanking rather than a col key.
			return res.getString("lblRanking");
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
			return String.class;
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
		// A row that is not a CustomerRanking, null included, yields null in every column.
		if (!(getObjectAt(row) instanceof CustomerRanking)) {
			return null;
		}
		CustomerRanking customerRanking = (CustomerRanking) getObjectAt(row);
		switch (col) {
		case 0:
			return customerRanking.getPriority();
		case 1:
			return customerRanking.getRanking();
		case 2:
			// The user name is looked up through the proxy on each cell read.
			return ProxyAppServer.getInstance().getSysUserName(customerRanking.getSystemUserID());
		case 3:
			return customerRanking.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "priority";
		case 1:
			// Columns 2 and 3, system user and timestamp, have no property and return null.
			return "ranking";
		default:
			return null;
		}
	}
}
