/*
 * Gives a table the columns of BusinessUnit rows: code, description, the createContactCOG value,
 * system user and timestamp. Each cell is read from the BusinessUnit held by the base model. The
 * four column switches share one index order and must stay aligned with getColumnCount.
 */
package obvatia.models.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BusinessUnit rows: code, description, create contact cog, system user, timestamp.
 */
public class BusinessUnitTableModel extends ABSPOTableModel {

	/**
	 * Headers come from BusinessUnit_Res. The transient field stays out of any serialized form.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

	@Override
	public int getColumnCount() {
		// Indexes 0 to 4.
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colCreateContactCOG");
		case 3:
			return res.getString("colSystemUser");
		case 4:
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
			// The createContactCOG column is typed Integer, so the table treats it as a number.
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Unlike BusinessUnitComboModel, this checks the row's type, so a null or foreign object
		// shows blank.
		if (!(getObjectAt(row) instanceof BusinessUnit)) {
			return null;
		}
		BusinessUnit businessUnit = (BusinessUnit) getObjectAt(row);
		switch (col) {
		case 0:
			return businessUnit.getCode();
		case 1:
			return businessUnit.getDescription();
		case 2:
			return businessUnit.getCreateContactCOG();
		case 3:
			// The name is fetched through the application server proxy from the stored user ID on
			// each call.
			return ProxyAppServer.getInstance().getSysUserName(businessUnit.getSystemUserID());
		case 4:
			return businessUnit.getTimestamp();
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
		case 2:
			return "createContactCOG";
		// System user, timestamp and out-of-range columns have no property name.
		default:
			return null;
		}
	}
}
