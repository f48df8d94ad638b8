/*
 * Supplies CustomerBudgetDefinition objects to a combo drop-down in two columns, code and
 * description, through the generic code-description base class. Headers come from
 * CustomerBudgetDefinition_Res. getValueAt casts each list entry after the placeholder check, and
 * getColumnProperty names the bean property behind each column.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of CustomerBudgetDefinition rows: code, description.
 * The empty placeholder row shows as empty in every column.
 */
public class CustomerBudgetDefinitionComboModel extends ABSCodeDescriptionTableModel<CustomerBudgetDefinition> {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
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
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Both tests are needed: the null test must come first so that equals is never called on
		// null, and the nullValue placeholder must be caught before the cast, which expects a
		// CustomerBudgetDefinition.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		CustomerBudgetDefinition customerBudgetDefinition = (CustomerBudgetDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			return customerBudgetDefinition.getCode();
		case 1:
			return customerBudgetDefinition.getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Code and description are the only mapped properties; any other index returns null.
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
