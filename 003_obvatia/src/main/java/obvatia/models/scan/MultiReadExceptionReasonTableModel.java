/*
 * Lists MultiReadExceptionReason records in four columns: ID, factory description, the name of the
 * system user and the timestamp. Values are read per cell from the row object. The user column
 * turns the stored system user ID into a name through the ProxyAppServer singleton on each read,
 * so the row itself holds only the ID.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadExceptionReason;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of MultiReadExceptionReason rows: ID, factory description, system user, timestamp.
 */
public class MultiReadExceptionReasonTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadExceptionReason_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colID");
		case 1:
			return res.getString("colFactoryDescription");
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
			return Long.class;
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
		if (!(getObjectAt(row) instanceof MultiReadExceptionReason)) {
			return null;
		}
		MultiReadExceptionReason multiReadExceptionReason = (MultiReadExceptionReason) getObjectAt(row);
		switch (col) {
		case 0:
			// The ID is boxed to Long to match the column class Long.
			return Long.valueOf(multiReadExceptionReason.getID());
		case 1:
			return multiReadExceptionReason.getFactoryDescription();
		case 2:
			// The name is looked up on every call, so each read or repaint of this cell asks the
			// proxy again.
			return ProxyAppServer.getInstance().getSysUserName(multiReadExceptionReason.getSystemUserID());
		case 3:
			return multiReadExceptionReason.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		// Only the factory description column names a property; ID, user and timestamp give null.
		case 1:
			return "factoryDescription";
		default:
			return null;
		}
	}
}
