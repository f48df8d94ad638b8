/*
 * Lists NonUniqueItem records in seven columns, with a tick box for selecting them: issue date,
 * selected, customer ID, customer name, flag code, system user name and timestamp. Cells are read
 * from the row object on demand, following customer and flag to their name and code. The user name
 * is looked up through ProxyAppServer. The four-argument setValueAt changes only a row's selected
 * flag.
 */
package obvatia.models.scan;

import obvatia.bl.scan.NonUniqueItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of NonUniqueItem rows: issue date, selected, cust id, customer name, flag code,
 * system user, timestamp.
 */
public class NonUniqueItemsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colIssueDate");
		case 1:
			return res.getString("colSelected");
		case 2:
			return res.getString("colCustID");
		case 3:
			return res.getString("colCustomerName");
		case 4:
			return res.getString("colFlagCode");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Boolean.class;
		case 2:
			return Long.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof NonUniqueItem)) {
			return null;
		}
		NonUniqueItem nonUniqueItem = (NonUniqueItem) getObjectAt(row);
		switch (col) {
		case 0:
			return nonUniqueItem.getIssueDate();
		case 1:
			return nonUniqueItem.isSelected();
		case 2:
			return nonUniqueItem.getCustID();
		case 3:
			// A row without a customer gives an empty cell instead of following a null reference;
			// the flag column below does the same.
			return nonUniqueItem.getCustomer() == null ? null : nonUniqueItem.getCustomer().getName();
		case 4:
			return nonUniqueItem.getFlag() == null ? null : nonUniqueItem.getFlag().getCode();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(nonUniqueItem.getSystemUserID());
		case 6:
			return nonUniqueItem.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "issueDate";
		case 1:
			return "selected";
		case 2:
			return "custID";
		case 3:
			// Nested properties use dotted paths such as customer.name; the user and timestamp
			// columns have none.
			return "customer.name";
		case 4:
			return "flag.code";
		default:
			return null;
		}
	}

	/**
	 * Ticks or unticks the row (only the selection can be set); with fire the table is told, so a
	 * series of changes is shown once.
	 */
	public void setValueAt(Object value, int row, int col, boolean fire) {
		// The column argument is not read: whatever column is given, the value goes to the
		// selected flag.
		NonUniqueItem item = (NonUniqueItem) getObjectAt(row);
		if (item != null && value instanceof Boolean) {
			item.setSelected((Boolean) value);
		}
		// The table is told even when nothing was set, as for a null row or a non-Boolean value. A
		// caller ticking many rows can pass false until the last one.
		if (fire) {
			fireTableDataChanged();
		}
	}
}
