/*
 * Shows TemporaryRentStop objects in eight columns: the start and end year, the start and end year
 * week, the start and end week, the system user's name and the timestamp, with headers from the
 * TemporaryRentStop_Res bundle. Compared with the delivery-stop model it has no rent-stop flags
 * and no return week. The switches in getColumnName, getColumnClass, getValueAt and
 * getColumnProperty all use the same column index, so they must change together.
 */
package obvatia.models.customer;

import obvatia.bl.customer.TemporaryRentStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of TemporaryRentStop rows: temporary stop start year, temporary stop start year
 * week, temporary stop end year, temporary stop end year week, temporary stop start week,
 * temporary stop end week, system user, timestamp.
 */
public class TemporaryRentStopTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TemporaryRentStop_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTemporaryStopStartYear");
		case 1:
			return res.getString("colTemporaryStopStartYearWeek");
		case 2:
			return res.getString("colTemporaryStopEndYear");
		case 3:
			return res.getString("colTemporaryStopEndYearWeek");
		case 4:
			return res.getString("colTemporaryStopStartWeek");
		case 5:
			return res.getString("colTemporaryStopEndWeek");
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
		// Columns 0 to 5 are all Integer year and week values; column 6 is the user name and
		// column 7 is the Timestamp.
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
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
		// Rows that are not TemporaryRentStop objects, or are null, give null for every column.
		if (!(getObjectAt(row) instanceof TemporaryRentStop)) {
			return null;
		}
		TemporaryRentStop temporaryRentStop = (TemporaryRentStop) getObjectAt(row);
		switch (col) {
		case 0:
			return temporaryRentStop.getTemporaryStopStartYear();
		case 1:
			return temporaryRentStop.getTemporaryStopStartYearWeek();
		case 2:
			return temporaryRentStop.getTemporaryStopEndYear();
		case 3:
			return temporaryRentStop.getTemporaryStopEndYearWeek();
		case 4:
			return temporaryRentStop.getTemporaryStopStartWeek();
		case 5:
			return temporaryRentStop.getTemporaryStopEndWeek();
		case 6:
			// Resolves the stored system user ID to a display name through the application server
			// proxy on every read.
			return ProxyAppServer.getInstance().getSysUserName(temporaryRentStop.getSystemUserID());
		case 7:
			return temporaryRentStop.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Only the six year and week columns have property names; columns 6 and 7 return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "temporaryStopStartYear";
		case 1:
			return "temporaryStopStartYearWeek";
		case 2:
			return "temporaryStopEndYear";
		case 3:
			return "temporaryStopEndYearWeek";
		case 4:
			return "temporaryStopStartWeek";
		case 5:
			return "temporaryStopEndWeek";
		default:
			return null;
		}
	}
}
