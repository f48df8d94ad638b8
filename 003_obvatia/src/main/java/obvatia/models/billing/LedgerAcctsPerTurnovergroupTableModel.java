/*
 * Shows ledger account groupings by turnover group, with the description and the user and time of
 * the last change. Headings come from the LedgerAccount_Res bundle. getValueAt reads each row's
 * object from the base model and resolves its stored user ID to a name through the app server
 * proxy. getColumnProperty gives a property only for the description column.
 */
package obvatia.models.billing;

import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LedgerAcctsPerTurnovergroup rows: description, system user, timestamp.
 */
public class LedgerAcctsPerTurnovergroupTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LedgerAccount_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDescription");
		case 1:
			return res.getString("colSystemUser");
		case 2:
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// null or a foreign object in the row makes every column return null rather than throw on
		// the cast.
		if (!(getObjectAt(row) instanceof LedgerAcctsPerTurnovergroup)) {
			return null;
		}
		LedgerAcctsPerTurnovergroup ledgerAcctsPerTurnovergroup = (LedgerAcctsPerTurnovergroup) getObjectAt(row);
		switch (col) {
		case 0:
			return ledgerAcctsPerTurnovergroup.getDescription();
		case 1:
			// Each read of this cell asks the proxy for the name again.
			return ProxyAppServer.getInstance().getSysUserName(ledgerAcctsPerTurnovergroup.getSystemUserID());
		case 2:
			return ledgerAcctsPerTurnovergroup.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Columns 1 and 2 (user, timestamp) return null from the default branch.
			return "description";
		default:
			return null;
		}
	}
}
