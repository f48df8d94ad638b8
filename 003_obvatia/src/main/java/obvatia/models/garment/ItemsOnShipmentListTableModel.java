/*
 * Shows issue history records as nine columns, with headers from ShipmentListStatusControl_Res.
 * The first seven columns map to property names, including the nested paths currency.code and
 * customer.name; the system user and timestamp columns have none. The system user name is fetched
 * from the application server proxy on each read. Currency and customer are null-tested before
 * their code or name is taken.
 */
package obvatia.models.garment;

import obvatia.bl.scan.IssueHistory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of IssueHistory rows: amount, assign date, assign day, assign week, assign year,
 * currency code, customer name, system user, timestamp.
 */
public class ItemsOnShipmentListTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAmount");
		case 1:
			return res.getString("colAssignDate");
		case 2:
			return res.getString("colAssignDay");
		case 3:
			return res.getString("colAssignWeek");
		case 4:
			return res.getString("colAssignYear");
		case 5:
			return res.getString("colCurrencyCode");
		case 6:
			return res.getString("colCustomerName");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	/**
	 * Amount is Double, the assign date and timestamp are sql Timestamp, and assign day, week and
	 * year are Integer; the rest are String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Double.class;
		case 1:
			return Timestamp.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not an IssueHistory, null included, shows null throughout.
		if (!(getObjectAt(row) instanceof IssueHistory)) {
			return null;
		}
		IssueHistory issueHistory = (IssueHistory) getObjectAt(row);
		switch (col) {
		case 0:
			return issueHistory.getAmount();
		case 1:
			return issueHistory.getAssignDate();
		case 2:
			return issueHistory.getAssignDay();
		case 3:
			return issueHistory.getAssignWeek();
		case 4:
			return issueHistory.getAssignYear();
		case 5:
			// A record with no currency, or in the next column no customer, leaves that cell
			// empty.
			return issueHistory.getCurrency() == null ? null : issueHistory.getCurrency().getCode();
		case 6:
			return issueHistory.getCustomer() == null ? null : issueHistory.getCustomer().getName();
		case 7:
			// Resolved through the server proxy from the stored user ID each time the cell is
			// read.
			return ProxyAppServer.getInstance().getSysUserName(issueHistory.getSystemUserID());
		case 8:
			return issueHistory.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * These indexes must match getValueAt: 5 reads currency.code and 6 reads customer.name,
	 * mirroring the getters used there.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "amount";
		case 1:
			return "assignDate";
		case 2:
			return "assignDay";
		case 3:
			return "assignWeek";
		case 4:
			return "assignYear";
		case 5:
			return "currency.code";
		case 6:
			return "customer.name";
		default:
			return null;
		}
	}
}
