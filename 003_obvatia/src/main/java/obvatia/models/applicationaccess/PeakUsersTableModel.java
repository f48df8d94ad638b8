package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of PeakUsers rows: peak single task users, peak full task users, current single task
 * users.
 */
public class PeakUsersTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");
	/** which peak users the rows are: 0 the current ones, 2 the history totals, 3 the totals per server */
	private final int type;

	public PeakUsersTableModel(int type) {
		this.type = type;
	}

	/** Only the current peak users have a current number of single task users. */
	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col != 2 || type == 0;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPeakSingleTaskUsers");
		case 1:
			return res.getString("colPeakFullTaskUsers");
		case 2:
			return res.getString("colCurrentSingleTaskUsers");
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
			return Long.class;
		case 2:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PeakUsers)) {
			return null;
		}
		PeakUsers peakUsers = (PeakUsers) getObjectAt(row);
		switch (col) {
		case 0:
			return peakUsers.getPeakSingleTaskUsers();
		case 1:
			return peakUsers.getPeakFullTaskUsers();
		case 2:
			return peakUsers.getCurrentSingleTaskUsers();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "peakSingleTaskUsers";
		case 1:
			return "peakFullTaskUsers";
		case 2:
			return "currentSingleTaskUsers";
		default:
			return null;
		}
	}
}
