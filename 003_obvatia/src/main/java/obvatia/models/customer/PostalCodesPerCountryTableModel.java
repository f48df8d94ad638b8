package obvatia.models.customer;

import obvatia.bl.customer.PostalCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PostalCode rows: system user, timestamp.
 */
public class PostalCodesPerCountryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSystemUser");
		case 1:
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PostalCode)) {
			return null;
		}
		PostalCode postalCode = (PostalCode) getObjectAt(row);
		switch (col) {
		case 0:
			return ProxyAppServer.getInstance().getSysUserName(postalCode.getSystemUserID());
		case 1:
			return postalCode.getTimestamp();
		default:
			return null;
		}
	}
}
