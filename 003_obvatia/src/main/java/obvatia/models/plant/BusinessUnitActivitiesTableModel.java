/*
 * Gives a child table the columns of BusinessUnitActivities rows: code, system user and timestamp.
 * It extends the child table model but reads cells in its own getValueAt from the object the base
 * model holds for each row. The three column switches share one index order.
 */
package obvatia.models.plant;

import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BusinessUnitActivities rows: code, system user, timestamp.
 */
public class BusinessUnitActivitiesTableModel extends ABSPOChildTableModel {

	/**
	 * Headers come from BusinessUnit_Res, which the other business unit models also use. The field
	 * is transient.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

	@Override
	public int getColumnCount() {
		// Three columns, indexes 0 to 2.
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
			// Out-of-range indexes get an empty header.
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
		// A null or non-BusinessUnitActivities row shows blank in every column.
		if (!(getObjectAt(row) instanceof BusinessUnitActivities)) {
			return null;
		}
		BusinessUnitActivities businessUnitActivities = (BusinessUnitActivities) getObjectAt(row);
		switch (col) {
		case 0:
			return businessUnitActivities.getCode();
		case 1:
			// The stored user ID is turned into a name through the application server proxy on
			// every call for this column.
			return ProxyAppServer.getInstance().getSysUserName(businessUnitActivities.getSystemUserID());
		case 2:
			return businessUnitActivities.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		// Only the code column names a property.
		default:
			return null;
		}
	}
}
