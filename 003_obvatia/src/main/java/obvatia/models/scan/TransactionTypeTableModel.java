/*
 * Presents each TransactionType row in four columns: its ID, a description built by descriptionOf,
 * the system user's name resolved through ProxyAppServer, and the timestamp. Headers come from the
 * TransactionType_Res bundle.
 */
package obvatia.models.scan;

import obvatia.bl.scan.TransactionType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of TransactionType rows: code (the ID, as the form shows it), description in the user's language, system user, timestamp.
 */
public class TransactionTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TransactionType_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	/**
	 * Column 0 is typed Long because it holds getID(), not a code string.
	 */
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
		if (!(getObjectAt(row) instanceof TransactionType)) {
			return null;
		}
		TransactionType transactionType = (TransactionType) getObjectAt(row);
		switch (col) {
		case 0:
			return transactionType.getID();
		case 1:
			// This class defines no descriptionOf, so the call goes to the method inherited
			// through ABSPOTableModel.
			return descriptionOf(transactionType);
		case 2:
			// The name is fetched from the system user ID each time the cell is read; this class
			// keeps no cache.
			return ProxyAppServer.getInstance().getSysUserName(transactionType.getSystemUserID());
		case 3:
			return transactionType.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Only column 0 has a property path, id; the description, user and timestamp columns give
	 * null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "id";
		default:
			return null;
		}
	}
}
