/*
 * Lists District rows with their code, their description, the name of the last system user and the
 * timestamp. Only code and description carry a property name.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.District;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of District rows: code, description, system user, timestamp.
 */
public class DistrictTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("District_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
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
		// A row that is not a District, null included, shows null in each column.
		if (!(getObjectAt(row) instanceof District)) {
			return null;
		}
		District district = (District) getObjectAt(row);
		switch (col) {
		case 0:
			return district.getCode();
		case 1:
			return district.getDescription();
		case 2:
			// Resolves the system user id to a name through the ProxyAppServer singleton on every
			// read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(district.getSystemUserID());
		case 3:
			return district.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The system user and timestamp have no property, so columns 2 and 3 fall through to null.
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
