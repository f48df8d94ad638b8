/*
 * Shows ledger account types with their code, the user who last changed each type and when, with
 * headings from the LedgerAccntPerProduct_Res bundle. getValueAt takes each row's object from the
 * base model, returns its code and timestamp, and looks up the user's name through the app server
 * proxy. Only the code column maps to a property.
 */
package obvatia.models.billing;

import obvatia.bl.billing.LedgerAccountType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LedgerAccountType rows: code, system user, timestamp.
 */
public class LedgerAccountTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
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
		// instanceof is false for null and for any other type, so such rows show empty.
		if (!(getObjectAt(row) instanceof LedgerAccountType)) {
			return null;
		}
		LedgerAccountType ledgerAccountType = (LedgerAccountType) getObjectAt(row);
		switch (col) {
		case 0:
			return ledgerAccountType.getCode();
		case 1:
			// The lookup runs through the proxy on each read; this model does not cache names.
			return ProxyAppServer.getInstance().getSysUserName(ledgerAccountType.getSystemUserID());
		case 2:
			return ledgerAccountType.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// The user and timestamp columns fall to the default and return null.
			return "code";
		default:
			return null;
		}
	}
}
