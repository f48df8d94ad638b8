/*
 * Shows TemporaryDeliveryStop objects in eleven columns: the start and end year, the start and end
 * year week, a year-week rent-stop flag, the start and end week, a week rent-stop flag, the yearly
 * stop return week, the system user's name and the timestamp. Headers come from the
 * StandardDelivery_Res bundle. getColumnCount, getColumnName, getColumnClass, getValueAt and
 * getColumnProperty all work from the same column index, so adding or moving a column means
 * changing all five together.
 */
package obvatia.models.customer;

import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of TemporaryDeliveryStop rows: temporary stop start year, temporary stop start year
 * week, temporary stop end year, temporary stop end year week, temp rent stop year week, temporary
 * stop start week, temporary stop end week, temp rent stop week, yearly stop return week, system
 * user, timestamp.
 */
public class TemporaryDeliveryStopTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

	@Override
	public int getColumnCount() {
		return 11;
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
			return res.getString("colTempRentStopYearWeek");
		case 5:
			return res.getString("colTemporaryStopStartWeek");
		case 6:
			return res.getString("colTemporaryStopEndWeek");
		case 7:
			return res.getString("colTempRentStopWeek");
		case 8:
			return res.getString("colYearlyStopReturnWeek");
		case 9:
			return res.getString("colSystemUser");
		case 10:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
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
			// Columns 4 and 7 are flags typed Boolean, which a JTable shows as check boxes. The
			// other data columns from 0 to 8 are Integer.
			return Boolean.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return Boolean.class;
		case 8:
			return Integer.class;
		case 9:
			return String.class;
		case 10:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof TemporaryDeliveryStop)) {
			return null;
		}
		TemporaryDeliveryStop temporaryDeliveryStop = (TemporaryDeliveryStop) getObjectAt(row);
		switch (col) {
		case 0:
			return temporaryDeliveryStop.getTemporaryStopStartYear();
		case 1:
			return temporaryDeliveryStop.getTemporaryStopStartYearWeek();
		case 2:
			return temporaryDeliveryStop.getTemporaryStopEndYear();
		case 3:
			return temporaryDeliveryStop.getTemporaryStopEndYearWeek();
		case 4:
			// The two rent-stop columns read the is-getters, which matches the Boolean column
			// class declared for them.
			return temporaryDeliveryStop.isTempRentStopYearWeek();
		case 5:
			return temporaryDeliveryStop.getTemporaryStopStartWeek();
		case 6:
			return temporaryDeliveryStop.getTemporaryStopEndWeek();
		case 7:
			return temporaryDeliveryStop.isTempRentStopWeek();
		case 8:
			return temporaryDeliveryStop.getYearlyStopReturnWeek();
		case 9:
			// The system user ID is turned into a name through the application server proxy each
			// time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(temporaryDeliveryStop.getSystemUserID());
		case 10:
			return temporaryDeliveryStop.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Every data column from 0 to 8 has a property name, the two flags included; the user and
	 * timestamp columns return null.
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
			return "tempRentStopYearWeek";
		case 5:
			return "temporaryStopStartWeek";
		case 6:
			return "temporaryStopEndWeek";
		case 7:
			return "tempRentStopWeek";
		case 8:
			return "yearlyStopReturnWeek";
		default:
			return null;
		}
	}
}
