/*
 * Shows BatchColor rows in four columns, with headers from BatchColor_Res. The column index keys
 * the parallel switches. getValueAt returns null for any row that is not a BatchColor, and only
 * the number and description columns have a property path.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.BatchColor;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BatchColor rows: batch color number, description, system user, timestamp.
 */
public class BatchColorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BatchColor_Res");

	@Override
	public int getColumnCount() {
		// Covers indices 0 to 3; the system user at 2 and the timestamp at 3 return null from
		// getColumnProperty.
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBatchColorNumber");
		case 1:
			return res.getString("colDescription");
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
		// instanceof is false for null too, so a missing row gives null cells rather than a
		// ClassCastException.
		if (!(getObjectAt(row) instanceof BatchColor)) {
			return null;
		}
		BatchColor batchColor = (BatchColor) getObjectAt(row);
		switch (col) {
		case 0:
			return batchColor.getBatchColorNumber();
		case 1:
			return batchColor.getDescription();
		case 2:
			// The user ID is turned into a name through the ProxyAppServer singleton every time
			// the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(batchColor.getSystemUserID());
		case 3:
			return batchColor.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "batchColorNumber";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
