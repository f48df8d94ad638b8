/*
 * Lists ContactPerson children in three columns: name, the name of the user who last saved the
 * person, and the timestamp. It extends ABSPOChildTableModel but reads rows through getObjectAt,
 * and only the name column maps to a property.
 */
package obvatia.models.product;

import obvatia.bl.customer.ContactPerson;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ContactPerson rows: name, system user, timestamp.
 */
public class SupplierContactPersonTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colName");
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
		// Any row that is not a ContactPerson, null included, shows null in every column.
		if (!(getObjectAt(row) instanceof ContactPerson)) {
			return null;
		}
		ContactPerson contactPerson = (ContactPerson) getObjectAt(row);
		switch (col) {
		case 0:
			return contactPerson.getName();
		case 1:
			// The ProxyAppServer singleton turns the stored user ID into a name on each read.
			return ProxyAppServer.getInstance().getSysUserName(contactPerson.getSystemUserID());
		case 2:
			return contactPerson.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "name";
		default:
			return null;
		}
	}
}
