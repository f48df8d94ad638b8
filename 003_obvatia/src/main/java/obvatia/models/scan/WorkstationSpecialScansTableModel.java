/*
 * Lists WorkstationSpecialScans rows in three columns: the factory description of the special
 * scan's transaction type, the system user's name and the timestamp. It extends
 * ABSPOChildTableModel and defines no getColumnProperty, so it keeps whatever column-to-property
 * mapping that superclass gives.
 */
package obvatia.models.scan;

import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WorkstationSpecialScans rows: the special scan (its transaction type), system user, timestamp.
 */
public class WorkstationSpecialScansTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkstationSpecialScans_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSpecialScan");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	/**
	 * Only column 2 is typed Timestamp; all others, indexes out of range included, are String.
	 */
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
		if (!(getObjectAt(row) instanceof WorkstationSpecialScans)) {
			return null;
		}
		WorkstationSpecialScans workstationSpecialScans = (WorkstationSpecialScans) getObjectAt(row);
		switch (col) {
		case 0:
			// Null unless both the special scan and its transaction type are present. The factory
			// description is shown, not a description in the user's language.
			return workstationSpecialScans.getSpecialScan() == null || workstationSpecialScans.getSpecialScan().getTransactionType() == null
					? null : workstationSpecialScans.getSpecialScan().getTransactionType().getFactoryDescription();
		case 1:
			// Resolved from the system user ID through ProxyAppServer on every read of the cell.
			return ProxyAppServer.getInstance().getSysUserName(workstationSpecialScans.getSystemUserID());
		case 2:
			return workstationSpecialScans.getTimestamp();
		default:
			return null;
		}
	}
}
