/*
 * Shows EDIInfo records in a six-column grid with headers from EDIInfo_Res. For each column index,
 * getColumnName, getColumnClass, getValueAt and getColumnProperty must agree, so adding a column
 * means extending all four switches and the count.
 */
package obvatia.models.customer;

import obvatia.bl.customer.EDIInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of EDIInfo rows: code, description, identifier1, identifier2, system user,
 * timestamp.
 */
public class EdiInfoTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("EDIInfo_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colIdentifier1");
		case 3:
			return res.getString("colIdentifier2");
		case 4:
			return res.getString("colSystemUser");
		case 5:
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
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			// Declared as java.sql.Timestamp, a subclass of Date, so a JTable renders it with its
			// Date renderer instead of the string one.
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or hold another type show empty cells.
		if (!(getObjectAt(row) instanceof EDIInfo)) {
			return null;
		}
		EDIInfo ediInfo = (EDIInfo) getObjectAt(row);
		switch (col) {
		case 0:
			return ediInfo.getCode();
		case 1:
			return ediInfo.getDescription();
		case 2:
			return ediInfo.getIdentifier1();
		case 3:
			return ediInfo.getIdentifier2();
		case 4:
			// Resolved from the system user ID each time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(ediInfo.getSystemUserID());
		case 5:
			return ediInfo.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "identifier1";
		case 3:
			return "identifier2";
		// System user and timestamp have no property and return null.
		default:
			return null;
		}
	}
}
