/*
 * Backs a table of LockerSortGroup rows, labelling its five columns from the Locker_Res bundle and
 * reading each cell from the row's object on demand. getColumnClass declares Integer, Boolean and
 * Timestamp for the number, active flag and timestamp columns. getColumnProperty gives property
 * names only for the first three columns.
 */
package obvatia.models.garment;

import obvatia.bl.garment.LockerSortGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LockerSortGroup rows: description, locker sort group number, active, system user,
 * timestamp.
 */
public class LockerSortGroupTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDescription");
		case 1:
			return res.getString("colLockerSortGroupNumber");
		case 2:
			return res.getString("colActive");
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
			return Integer.class;
		case 2:
			return Boolean.class;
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
		// A row object that isn't a LockerSortGroup, or is null, yields an empty cell rather than
		// a ClassCastException.
		if (!(getObjectAt(row) instanceof LockerSortGroup)) {
			return null;
		}
		LockerSortGroup lockerSortGroup = (LockerSortGroup) getObjectAt(row);
		switch (col) {
		case 0:
			return lockerSortGroup.getDescription();
		case 1:
			return lockerSortGroup.getLockerSortGroupNumber();
		case 2:
			return lockerSortGroup.isActive();
		case 3:
			// Resolved on every read through ProxyAppServer from the stored system user id.
			return ProxyAppServer.getInstance().getSysUserName(lockerSortGroup.getSystemUserID());
		case 4:
			return lockerSortGroup.getTimestamp();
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
			return "lockerSortGroupNumber";
		case 2:
			return "active";
		// System user and timestamp (columns 3 and 4) have no property name.
		default:
			return null;
		}
	}
}
