/*
 * Shows the PrinterPerWorkstation child rows as three cells. The description and timestamp are
 * read from the row, and the user ID is turned into a name by the app server proxy. It shows the
 * same row type as PrinterPerWorkstationComboModel but reads its headers from Workstation_Res.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of the PrinterPerWorkstation rows of a workstation (child rows): description, system user, timestamp.
 */
public class PrinterPerWorkstationTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");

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
		// Column 2 declares Timestamp; the description and user columns are String.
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
		// A null row fails instanceof as well, so an empty slot gives null in every column.
		if (!(getObjectAt(row) instanceof PrinterPerWorkstation)) {
			return null;
		}
		PrinterPerWorkstation printerPerWorkstation = (PrinterPerWorkstation) getObjectAt(row);
		switch (col) {
		case 0:
			return printerPerWorkstation.getDescription();
		case 1:
			// The proxy is asked for the name on each read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(printerPerWorkstation.getSystemUserID());
		case 2:
			return printerPerWorkstation.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the description has a property path; the user and timestamp columns return null.
		switch (col) {
		case 0:
			return "description";
		default:
			return null;
		}
	}
}
