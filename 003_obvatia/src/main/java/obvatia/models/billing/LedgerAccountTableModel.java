/*
 * Shows ledger accounts with their number, description, tax group code, and the user and time of
 * the last change, with headings from the LedgerAccount_Res bundle. getValueAt reads each row's
 * object from the base model, reaches through its tax group for the code, and resolves the user ID
 * to a name through the app server proxy. The first three columns have property paths; the user
 * and timestamp columns have none.
 */
package obvatia.models.billing;

import obvatia.bl.billing.LedgerAccount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LedgerAccount rows: account number, description, tax group code, system user,
 * timestamp.
 */
public class LedgerAccountTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LedgerAccount_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAccountNumber");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colTaxGroupCode");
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
			// The account number column reports Long, not String, unlike the other text columns.
			return Long.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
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
		// A null row or one that is not a LedgerAccount gives null in every column.
		if (!(getObjectAt(row) instanceof LedgerAccount)) {
			return null;
		}
		LedgerAccount ledgerAccount = (LedgerAccount) getObjectAt(row);
		switch (col) {
		case 0:
			return ledgerAccount.getAccountNumber();
		case 1:
			return ledgerAccount.getDescription();
		case 2:
			// A ledger account without a tax group shows an empty code instead of failing.
			return ledgerAccount.getTaxGroup() == null ? null : ledgerAccount.getTaxGroup().getCode();
		case 3:
			// The name comes from the proxy on every read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(ledgerAccount.getSystemUserID());
		case 4:
			return ledgerAccount.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "accountNumber";
		case 1:
			return "description";
		case 2:
			// The tax group column uses the nested path taxGroup.code; columns 3 and 4 return
			// null.
			return "taxGroup.code";
		default:
			return null;
		}
	}
}
