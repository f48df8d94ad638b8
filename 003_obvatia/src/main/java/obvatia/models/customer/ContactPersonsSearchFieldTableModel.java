/*
 * Feeds a search field's result grid with ContactPerson objects in nine columns: customer name,
 * name, contact person number, function code, e-mail, fax, first name, user name and timestamp.
 * Titles come from ContactPerson_Res, and each column index selects its title, type and value in
 * matching switches. Values of linked objects are read through the customer and the contact person
 * function under null guards. getColumnProperty names these as dotted paths such as customer.name,
 * mirroring the getter chain used in getValueAt.
 */
package obvatia.models.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ContactPerson rows: customer name, name, contact person number, contact person
 * function code, e mail, fax, first name, system user, timestamp.
 */
public class ContactPersonsSearchFieldTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContactPerson_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colName");
		case 2:
			return res.getString("colContactPersonNumber");
		case 3:
			return res.getString("colContactPersonFunctionCode");
		case 4:
			return res.getString("colEMail");
		case 5:
			return res.getString("colFax");
		case 6:
			return res.getString("colFirstName");
		case 7:
			return res.getString("colSystemUser");
		case 8:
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
			// The contact person number is the only numeric column and is typed Integer; the
			// timestamp is Timestamp and the rest are String.
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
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
		// A null row or another type yields null in every column.
		if (!(getObjectAt(row) instanceof ContactPerson)) {
			return null;
		}
		ContactPerson contactPerson = (ContactPerson) getObjectAt(row);
		switch (col) {
		case 0:
			// A contact person with no customer shows an empty customer name instead of throwing.
			return contactPerson.getCustomer() == null ? null : contactPerson.getCustomer().getName();
		case 1:
			return contactPerson.getName();
		case 2:
			return contactPerson.getContactPersonNumber();
		case 3:
			// In the same way, a missing function leaves the function code cell empty.
			return contactPerson.getContactPersonFunction() == null
					? null : contactPerson.getContactPersonFunction().getCode();
		case 4:
			return contactPerson.getEMail();
		case 5:
			return contactPerson.getFax();
		case 6:
			return contactPerson.getFirstName();
		case 7:
			// Looks up the user name for the stored user ID through ProxyAppServer each time the
			// cell is read.
			return ProxyAppServer.getInstance().getSysUserName(contactPerson.getSystemUserID());
		case 8:
			return contactPerson.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customer.name";
		case 1:
			return "name";
		case 2:
			return "contactPersonNumber";
		case 3:
			return "contactPersonFunction.code";
		case 4:
			return "eMail";
		case 5:
			return "fax";
		case 6:
			return "firstName";
		// Columns 7 and 8, user and timestamp, have no property name.
		default:
			return null;
		}
	}
}
