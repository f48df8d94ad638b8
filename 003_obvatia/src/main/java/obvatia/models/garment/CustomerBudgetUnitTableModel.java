/*
 * Lists a customer's budget units in four columns: the customer's name, the description in the
 * user's current language, the system user's name and the timestamp. getValueAt resolves each cell
 * from the CustomerBudgetUnit at that row. getColumnProperty names the bean paths of the first two
 * columns.
 */
package obvatia.models.garment;

import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerBudgetUnit rows: customer name, description, system user, timestamp.
 */
public class CustomerBudgetUnitTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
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
		// A row of any other type shows empty in every column.
		if (!(getObjectAt(row) instanceof CustomerBudgetUnit)) {
			return null;
		}
		CustomerBudgetUnit customerBudgetUnit = (CustomerBudgetUnit) getObjectAt(row);
		switch (col) {
		case 0:
			// A unit without a customer shows an empty name.
			return customerBudgetUnit.getCustomer() == null
					? null : customerBudgetUnit.getCustomer().getName();
		case 1:
			// The description is looked up for the current language; with no description in that
			// language the cell is empty.
			return customerBudgetUnit.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : customerBudgetUnit.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// The user ID is turned into a name through the application server proxy each time the
			// cell is read.
			return ProxyAppServer.getInstance().getSysUserName(customerBudgetUnit.getSystemUserID());
		case 3:
			return customerBudgetUnit.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// A dotted path to the customer's name, matching column 0.
			return "customer.name";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
