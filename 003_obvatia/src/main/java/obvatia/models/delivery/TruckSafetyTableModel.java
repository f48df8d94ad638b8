/*
 * Presents SafetyCheck objects in four columns, turning the stored system user ID into a user name
 * and taking headers from the Truck_Res bundle. A static helper turns a frequency number into a
 * label. It uses whatever bundle the caller passes in, not this model's own bundle.
 */
package obvatia.models.delivery;

import obvatia.bl.billing.SafetyCheck;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SafetyCheck rows: code, description, system user, timestamp.
 */
public class TruckSafetyTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Truck_Res");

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
		// Rows that are not SafetyCheck objects, null included, show empty cells.
		if (!(getObjectAt(row) instanceof SafetyCheck)) {
			return null;
		}
		SafetyCheck safetyCheck = (SafetyCheck) getObjectAt(row);
		switch (col) {
		case 0:
			return safetyCheck.getCode();
		case 1:
			return safetyCheck.getDescription();
		case 2:
			// Each read of this cell asks the ProxyAppServer singleton to turn the stored user ID
			// into a name; the model keeps no copy.
			return ProxyAppServer.getInstance().getSysUserName(safetyCheck.getSystemUserID());
		case 3:
			return safetyCheck.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only code and description have a property name; the user and timestamp columns return
		// null.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}

	/** The name of a safety check frequency: 0 daily, 1 weekly, 2 monthly. */
	public static String getFrequencyName(ABSResourceBundle res, int frequency) {
		// Any other number, for example 3 or -1, gives an empty string rather than null.
		switch (frequency) {
		case 0:
			return res.getString("lblFrequencyDaily");
		case 1:
			return res.getString("lblFrequencyWeekly");
		case 2:
			return res.getString("lblFrequencyMonthly");
		default:
			return "";
		}
	}
}
