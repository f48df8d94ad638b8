package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of PeakUsers rows. The current peak users (type 0) show peak single task users, peak
 * full task users, current single task users; the history totals (type 2) and the totals per
 * server (type 3) show per day the login date, the peak single and full task users and the single
 * and full task licenses.
 */
public class PeakUsersTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");
	/** which peak users the rows are: 0 the current ones, 2 the history totals, 3 the totals per server */
	private final int type;

	/** per column of the current peak users, and of the daily ones, the value it shows (the cases below) */
	private static final int[] CURRENT = { 0, 1, 2 };
	private static final int[] DAILY = { 3, 0, 1, 4, 5 };

	public PeakUsersTableModel(int type) {
		this.type = type;
	}

	private int field(int col) {
		int[] fields = type == 0 ? CURRENT : DAILY;
		return col < 0 || col >= fields.length ? -1 : fields[col];
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return field(col) >= 0;
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (field(col)) {
		case 0:
			return res.getString("colPeakSingleTaskUsers");
		case 1:
			return res.getString("colPeakFullTaskUsers");
		case 2:
			return res.getString("colCurrentSingleTaskUsers");
		case 3:
			return res.getString("colLoginDate");
		case 4:
			return res.getString("colSingleTaskLicenses");
		case 5:
			return res.getString("colFullTaskLicenses");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return field(col) == 3 ? Date.class : Long.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PeakUsers)) {
			return null;
		}
		PeakUsers peakUsers = (PeakUsers) getObjectAt(row);
		switch (field(col)) {
		case 0:
			return peakUsers.getPeakSingleTaskUsers();
		case 1:
			return peakUsers.getPeakFullTaskUsers();
		case 2:
			return peakUsers.getCurrentSingleTaskUsers();
		case 3:
			return peakUsers.getLoginDate();
		case 4:
			return peakUsers.getSingleTaskLicenses();
		case 5:
			return peakUsers.getFullTaskLicenses();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (field(col)) {
		case 0:
			return "peakSingleTaskUsers";
		case 1:
			return "peakFullTaskUsers";
		case 2:
			return "currentSingleTaskUsers";
		case 3:
			return "loginDate";
		case 4:
			return "singleTaskLicenses";
		case 5:
			return "fullTaskLicenses";
		default:
			return null;
		}
	}
}
