/*
 * Shows SicCode rows in four read-only columns: code, description, system user name and timestamp.
 * Headers come from the SicCode_Res bundle, the first two under label keys rather than column
 * keys. Code and description map to properties of the same names; the user and timestamp columns
 * have none.
 */
package obvatia.models.customer;

import obvatia.bl.customer.SicCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SicCode rows: code, description, system user, timestamp.
 */
public class SicCodeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SicCode_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblCode_Text");
		case 1:
			return res.getString("lblDescription_Text");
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
		// A row of any other type, or a null row, shows as empty in every column.
		if (!(getObjectAt(row) instanceof SicCode)) {
			return null;
		}
		SicCode sicCode = (SicCode) getObjectAt(row);
		switch (col) {
		case 0:
			return sicCode.getCode();
		case 1:
			return sicCode.getDescription();
		case 2:
			// Turns the stored user ID into a name through the application server proxy on every
			// read.
			return ProxyAppServer.getInstance().getSysUserName(sicCode.getSystemUserID());
		case 3:
			return sicCode.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
