/*
 * Shows a customer's departments in eight columns. The contact person and cost center are reached
 * through the department's links, and the system user ID is turned into a name. getColumnProperty
 * names columns 0 to 5. The nested ItemTypeRBBtnGroup pairs the values 1, 2 and 3 with three
 * localized radio button texts.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Department;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Department rows: description, batch job content id, consumption point desc,
 * consumption point number, contact person name, cost center code, system user, timestamp.
 */
public class DepartmentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");

	@Override
	public int getColumnCount() {
		// Columns run 0 to 7, and every switch in this class must follow the same numbering.
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDescription");
		case 1:
			return res.getString("colBatchJobContentID");
		case 2:
			return res.getString("colConsumptionPointDesc");
		case 3:
			return res.getString("colConsumptionPointNumber");
		case 4:
			return res.getString("colContactPersonName");
		case 5:
			return res.getString("colCostCenterCode");
		case 6:
			return res.getString("colSystemUser");
		case 7:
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
			// Batch job content ID (1) and consumption point number (3) are declared Long.
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return Long.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a Department, null included, yields null in every column.
		if (!(getObjectAt(row) instanceof Department)) {
			return null;
		}
		Department department = (Department) getObjectAt(row);
		switch (col) {
		case 0:
			return department.getDescription();
		case 1:
			return department.getBatchJobContentID();
		case 2:
			return department.getConsumptionPointDesc();
		case 3:
			return department.getConsumptionPointNumber();
		case 4:
			// Null when the department has no contact person.
			return department.getContactPerson() == null ? null : department.getContactPerson().getName();
		case 5:
			// Null when the department has no cost center.
			return department.getCostCenter() == null ? null : department.getCostCenter().getCode();
		case 6:
			// The user name is fetched through the proxy on every cell read.
			return ProxyAppServer.getInstance().getSysUserName(department.getSystemUserID());
		case 7:
			return department.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "description";
		case 1:
			return "batchJobContentID";
		case 2:
			return "consumptionPointDesc";
		case 3:
			return "consumptionPointNumber";
		case 4:
			// The dotted paths mirror the getter chains getDepartment uses,
			// getContactPerson().getName() and getCostCenter().getCode(); system user and
			// timestamp have no property.
			return "contactPerson.name";
		case 5:
			return "costCenter.code";
		default:
			return null;
		}
	}

	/** which items the department takes: rent and sales items (1), only rent items (2) or only sales items (3) */
	public static class ItemTypeRBBtnGroup extends obvatia.swing.ABSRBBtnGroupModel {
		public ItemTypeRBBtnGroup() {
			// The nested class is static, so it cannot reach the outer res field and loads the
			// bundle itself.
			ABSResourceBundle r = ABSResourceBundle.getBundle("Department_Res");
			// The arrays are paired by index, so value 1 goes with rbItemTypeRentAndSales, 2 with
			// rbItemTypeRent and 3 with rbItemTypeSales; both arrays must keep the same length and
			// order.
			optionValues = new int[] { 1, 2, 3 };
			optionText = new String[] { r.getString("rbItemTypeRentAndSales"), r.getString("rbItemTypeRent"), r.getString("rbItemTypeSales") };
		}
	}
}
