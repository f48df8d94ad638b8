/*
 * Lists external stock transaction types in a three-column grid of code, user name and timestamp,
 * with headings read from the ReasonCode_Res bundle.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ExtStockTransType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ExtStockTransType rows: code, system user, timestamp.
 */
public class ExtStockTransTypeTableModel extends ABSPOTableModel {

	/**
	 * The keys colCode, colSystemUser and colTimestamp are resolved in ReasonCode_Res.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");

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
		// A null row object or one that is not an ExtStockTransType gives null for every column.
		if (!(getObjectAt(row) instanceof ExtStockTransType)) {
			return null;
		}
		ExtStockTransType extStockTransType = (ExtStockTransType) getObjectAt(row);
		switch (col) {
		case 0:
			return extStockTransType.getCode();
		case 1:
			// User IDs become names through the application server proxy, which is queried on each
			// call.
			return ProxyAppServer.getInstance().getSysUserName(extStockTransType.getSystemUserID());
		case 2:
			return extStockTransType.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the code column has a property path; the user and timestamp columns return null.
		switch (col) {
		case 0:
			return "code";
		default:
			return null;
		}
	}
}
