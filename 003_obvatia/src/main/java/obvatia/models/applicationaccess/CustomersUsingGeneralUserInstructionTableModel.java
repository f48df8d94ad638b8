/*
 * Turns each GeneralUserInstructionPerCust row in the inherited row list into four cells. The
 * customer number and name are read through the row's Customer link, and the system user ID is
 * turned into a name by the app server proxy. A row of any other type, or a null row, shows empty
 * in all four columns.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of GeneralUserInstructionPerCust rows: the customer's number and name (the two columns
 * of CustomersUsingGeneralUserInstructionTable), system user, timestamp.
 */
public class CustomersUsingGeneralUserInstructionTableModel extends ABSPOTableModel {

	/**
	 * The GeneralUserInstructionTableModel reads the same GeneralUserInstructions_Res bundle, so
	 * both tables share the colCode, colDescription, colSystemUser and colTimestamp texts.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");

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
			// Long matches the boxed customer number that getValueAt returns for column 0.
			return Long.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof is false for null, so an empty row slot gives null in every column instead of
		// failing at the cast.
		if (!(getObjectAt(row) instanceof GeneralUserInstructionPerCust)) {
			return null;
		}
		GeneralUserInstructionPerCust generalUserInstructionPerCust = (GeneralUserInstructionPerCust) getObjectAt(row);
		Customer customer = generalUserInstructionPerCust.getCustomer();
		switch (col) {
		case 0:
			// A row with no customer leaves both the number and the name empty.
			return customer == null ? null : Long.valueOf(customer.getNumber());
		case 1:
			return customer == null ? null : customer.getName();
		case 2:
			// The model keeps no copy of the user name; each call of this cell asks the proxy
			// again.
			return ProxyAppServer.getInstance().getSysUserName(generalUserInstructionPerCust.getSystemUserID());
		case 3:
			return generalUserInstructionPerCust.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// These are nested paths through the row's customer; the user and timestamp columns
			// have none and return null.
			return "customer.number";
		case 1:
			return "customer.name";
		default:
			return null;
		}
	}
}
