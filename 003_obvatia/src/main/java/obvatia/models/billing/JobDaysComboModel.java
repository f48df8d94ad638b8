/*
 * Lists job days in a two-column combo: the name of the user who made the entry and its timestamp,
 * with headings from the InvoiceJob_Res bundle. getValueAt returns null for a missing row or the
 * placeholder, casts anything else to JobDay, and resolves the user ID through the app server
 * proxy. The class does not override getColumnProperty.
 */
package obvatia.models.billing;

import obvatia.bl.billing.JobDay;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Combo model of JobDay rows: system user, timestamp.
 * The empty placeholder row shows as empty in every column.
 */
public class JobDaysComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSystemUser");
		case 1:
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// null is tested before equals, so a missing row never calls a method on null; the
		// placeholder row shows empty in both columns.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		JobDay jobDay = (JobDay) getObjectAt(row);
		switch (col) {
		case 0:
			// Each read of this cell asks the proxy for the user name again.
			return ProxyAppServer.getInstance().getSysUserName(jobDay.getSystemUserID());
		case 1:
			return jobDay.getTimestamp();
		default:
			return null;
		}
	}
}
