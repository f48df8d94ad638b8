/*
 * Shows DatabaseScriptCustomer links in four columns: the customer's name, the database script's
 * code, the system user's name and the timestamp, with headers from the DatabaseScripts_Res
 * bundle. getValueAt reads each cell from the object that getObjectAt returns. getColumnProperty
 * gives the dotted paths customer.name and databaseScript.code for the first two columns.
 */
package obvatia.models.database;

import obvatia.bl.database.DatabaseScriptCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DatabaseScriptCustomer rows: customer name, database script code, system user,
 * timestamp.
 */
public class DatabaseScriptCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DatabaseScripts_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colDatabaseScriptCode");
		case 2:
			return res.getString("colSystemUser");
		case 3:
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DatabaseScriptCustomer)) {
			return null;
		}
		DatabaseScriptCustomer databaseScriptCustomer = (DatabaseScriptCustomer) getObjectAt(row);
		switch (col) {
		case 0:
			// A link without a customer or a database script shows an empty cell rather than
			// throwing.
			return databaseScriptCustomer.getCustomer() == null
					? null : databaseScriptCustomer.getCustomer().getName();
		case 1:
			return databaseScriptCustomer.getDatabaseScript() == null
					? null : databaseScriptCustomer.getDatabaseScript().getCode();
		case 2:
			// The stored system user ID is resolved to a name through the application server proxy
			// each time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(databaseScriptCustomer.getSystemUserID());
		case 3:
			return databaseScriptCustomer.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Columns 2 and 3 have no property and return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customer.name";
		case 1:
			return "databaseScript.code";
		default:
			return null;
		}
	}
}
