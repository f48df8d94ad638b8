/*
 * Shows TargetUsagePerBudgetUnit objects in five columns: the department description, product
 * code, size definition code, the system user's name and the timestamp, with headers from the
 * TargetUsagePerBudgetUnit_Res bundle. Its layout matches the by-department model without the
 * finishing method and target usage columns. getValueAt reads the cells from the row object that
 * getObjectAt returns.
 */
package obvatia.models.customer;

import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of TargetUsagePerBudgetUnit rows: department description, product code, size
 * definition code, system user, timestamp.
 */
public class TargetUsagePerBudgetUnitByProdTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDepartmentDescription");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeDefinitionCode");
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
			return String.class;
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
		if (!(getObjectAt(row) instanceof TargetUsagePerBudgetUnit)) {
			return null;
		}
		TargetUsagePerBudgetUnit targetUsagePerBudgetUnit = (TargetUsagePerBudgetUnit) getObjectAt(row);
		switch (col) {
		case 0:
			// A null department, product or size definition leaves its cell empty instead of
			// throwing.
			return targetUsagePerBudgetUnit.getDepartment() == null
					? null : targetUsagePerBudgetUnit.getDepartment().getDescription();
		case 1:
			return targetUsagePerBudgetUnit.getProduct() == null
					? null : targetUsagePerBudgetUnit.getProduct().getCode();
		case 2:
			return targetUsagePerBudgetUnit.getSizeDefinition() == null
					? null : targetUsagePerBudgetUnit.getSizeDefinition().getCode();
		case 3:
			// Column 3 is a display name fetched from the stored system user ID through the
			// application server proxy on every read.
			return ProxyAppServer.getInstance().getSysUserName(targetUsagePerBudgetUnit.getSystemUserID());
		case 4:
			return targetUsagePerBudgetUnit.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Property paths exist only for the three data columns; the user and timestamp columns return
	 * null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "department.description";
		case 1:
			return "product.code";
		case 2:
			return "sizeDefinition.code";
		default:
			return null;
		}
	}
}
