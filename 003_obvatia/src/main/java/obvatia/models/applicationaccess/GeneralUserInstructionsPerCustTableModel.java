/*
 * Shows the GeneralUserInstructionPerCust rows of an instruction as four cells. The customer name
 * is read through the row's Customer link, and the user ID is turned into a name by the app server
 * proxy. Any row that is null or of another type shows empty in every column.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GeneralUserInstructionPerCust rows: customer name, date inactive, system user,
 * timestamp.
 */
public class GeneralUserInstructionsPerCustTableModel extends ABSPOTableModel {

	/**
	 * The headers come from CustomerUserInstruction_Res, not from the GeneralUserInstructions_Res
	 * bundle of the other per-customer model.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerUserInstruction_Res");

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
			return res.getString("colDateInactive");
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
		// Column 1 declares Date and column 3 Timestamp; the rest are String.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Date.class;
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
		// A null row fails instanceof too, so it gives null rather than a cast error.
		if (!(getObjectAt(row) instanceof GeneralUserInstructionPerCust)) {
			return null;
		}
		GeneralUserInstructionPerCust generalUserInstructionPerCust = (GeneralUserInstructionPerCust) getObjectAt(row);
		switch (col) {
		case 0:
			// A row with no customer shows an empty name.
			return generalUserInstructionPerCust.getCustomer() == null
					? null : generalUserInstructionPerCust.getCustomer().getName();
		case 1:
			return generalUserInstructionPerCust.getDateInactive();
		case 2:
			// The proxy is asked for the name on each read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(generalUserInstructionPerCust.getSystemUserID());
		case 3:
			return generalUserInstructionPerCust.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// customer.name is a nested path through the row's customer; the user and timestamp
		// columns have no path.
		switch (col) {
		case 0:
			return "customer.name";
		case 1:
			return "dateInactive";
		default:
			return null;
		}
	}
}
