/*
 * Shows TargetUsagePerBudgetUnit objects in six columns: the budget unit code, department
 * description, end date, finishing method code, the system user's name and the timestamp, with
 * headers from the TargetUsagePerBudgetUnit_Res bundle. getValueAt reads each cell from the object
 * returned by getObjectAt, and getColumnProperty names property paths for the first four columns.
 */
package obvatia.models.customer;

import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of TargetUsagePerBudgetUnit rows: budget unit code, department description, end
 * date, finishing method code, system user, timestamp.
 */
public class TargetUsagePerBudgetUnitHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBudgetUnitCode");
		case 1:
			return res.getString("colDepartmentDescription");
		case 2:
			return res.getString("colEndDate");
		case 3:
			return res.getString("colFinishingMethodCode");
		case 4:
			return res.getString("colSystemUser");
		case 5:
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
			// The end date column is typed Date so the table can render it as a date rather than
			// as a string.
			return Date.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof TargetUsagePerBudgetUnit)) {
			return null;
		}
		TargetUsagePerBudgetUnit targetUsagePerBudgetUnit = (TargetUsagePerBudgetUnit) getObjectAt(row);
		switch (col) {
		case 0:
			// The budget unit, department and finishing method are each null-checked, and a
			// missing link gives an empty cell.
			return targetUsagePerBudgetUnit.getBudgetUnit() == null
					? null : targetUsagePerBudgetUnit.getBudgetUnit().getCode();
		case 1:
			return targetUsagePerBudgetUnit.getDepartment() == null
					? null : targetUsagePerBudgetUnit.getDepartment().getDescription();
		case 2:
			return targetUsagePerBudgetUnit.getEndDate();
		case 3:
			return targetUsagePerBudgetUnit.getFinishingMethod() == null
					? null : targetUsagePerBudgetUnit.getFinishingMethod().getCode();
		case 4:
			// Resolves the stored system user ID to a name through the application server proxy on
			// every read.
			return ProxyAppServer.getInstance().getSysUserName(targetUsagePerBudgetUnit.getSystemUserID());
		case 5:
			return targetUsagePerBudgetUnit.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Columns 4 and 5 have no property and return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "budgetUnit.code";
		case 1:
			return "department.description";
		case 2:
			return "endDate";
		case 3:
			return "finishingMethod.code";
		default:
			return null;
		}
	}
}
