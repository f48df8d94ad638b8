/*
 * Shows ARTransLedgerAccounts objects in three columns with headers from MaintainARInvoice_Res:
 * the amount, the system user's name and the timestamp. The user name is resolved by ID through
 * ProxyAppServer on every read of column 1. Only the amount column has a property name.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ARTransLedgerAccounts rows: amount, system user, timestamp.
 */
public class ARTransLedgerAccountsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAmount");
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
			return Double.class;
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
		// Null rows and rows of other types give null in every column.
		if (!(getObjectAt(row) instanceof ARTransLedgerAccounts)) {
			return null;
		}
		ARTransLedgerAccounts arTransLedgerAccounts = (ARTransLedgerAccounts) getObjectAt(row);
		switch (col) {
		case 0:
			return arTransLedgerAccounts.getAmount();
		case 1:
			// Nothing here caches the name, so each read of this cell asks the proxy again.
			return ProxyAppServer.getInstance().getSysUserName(arTransLedgerAccounts.getSystemUserID());
		case 2:
			return arTransLedgerAccounts.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Only the amount column has a property name; columns 1 and 2 give null.
			return "amount";
		default:
			return null;
		}
	}
}
