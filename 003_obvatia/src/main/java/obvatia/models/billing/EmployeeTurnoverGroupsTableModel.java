/*
 * Shows the turnover groups assigned to an employee, with the group code, the name of the user who
 * last changed the row and the change time. Headings come from the Employee_Res bundle. getValueAt
 * takes each row's object from the base model and resolves the stored user ID to a name through
 * the app server proxy. Only the code column has a property path.
 */
package obvatia.models.billing;

import obvatia.bl.billing.EmployeeTurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of EmployeeTurnoverGroup rows: turnover group code, system user, timestamp.
 */
public class EmployeeTurnoverGroupsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTurnoverGroupCode");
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
		// null and objects that are not EmployeeTurnoverGroup give an empty row instead of a cast
		// failure.
		if (!(getObjectAt(row) instanceof EmployeeTurnoverGroup)) {
			return null;
		}
		EmployeeTurnoverGroup employeeTurnoverGroup = (EmployeeTurnoverGroup) getObjectAt(row);
		switch (col) {
		case 0:
			return employeeTurnoverGroup.getTurnoverGroup() == null
					? null : employeeTurnoverGroup.getTurnoverGroup().getCode();
		case 1:
			// The name lookup goes through the proxy on each read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(employeeTurnoverGroup.getSystemUserID());
		case 2:
			return employeeTurnoverGroup.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// The user and timestamp columns return null from the default branch.
			return "turnoverGroup.code";
		default:
			return null;
		}
	}
}
