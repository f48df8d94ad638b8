/*
 * Shows NoBudgetDepartment rows in three columns read straight from each row object: the linked
 * department's number and description, then the in-budget flag. Column headings come from the
 * CustomerBudgetDefinition_Res bundle, and each column also names the property path of the row
 * object behind it.
 */
package obvatia.models.customer;

import obvatia.bl.customer.NoBudgetDepartment;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of NoBudgetDepartment rows: the department's number and description, and whether it is in the budget.
 */
public class NoBudgetDepartmentTableModel extends ABSPOTableModel {

	/**
	 * Bundle of the column headings; transient, so it is left out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");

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
			return res.getString("colDescription");
		case 2:
			return res.getString("colInBudget");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 2:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a NoBudgetDepartment, null included, shows empty in every column.
		if (!(getObjectAt(row) instanceof NoBudgetDepartment)) {
			return null;
		}
		NoBudgetDepartment noBudgetDepartment = (NoBudgetDepartment) getObjectAt(row);
		switch (col) {
		case 0:
			// Without a linked department, number and description both show empty instead of
			// failing.
			return noBudgetDepartment.getDepartment() == null ? null : Long.valueOf(noBudgetDepartment.getDepartment().getNumber());
		case 1:
			return noBudgetDepartment.getDepartment() == null ? null : noBudgetDepartment.getDepartment().getDescription();
		case 2:
			return noBudgetDepartment.isInBudget();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "department.number";
		case 1:
			return "department.description";
		case 2:
			return "inBudget";
		default:
			return null;
		}
	}
}
