/*
 * Presents ClientContactPerson objects as eight columns, running from name and contact details
 * through the saving user's name and the timestamp. The table's four switch methods share the
 * column indices 0 to 7. It also nests ContactTypeRBGroup, the option set for choosing a contact
 * type. Both the table and the nested group read their texts from the Client_Res bundle.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.ClientContactPerson;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ClientContactPerson rows: name, number, phone, mobile phone, fax, email, system
 * user, timestamp.
 */
public class ClientContactPersonTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colName");
		case 1:
			return res.getString("colNumber");
		case 2:
			return res.getString("colPhone");
		case 3:
			return res.getString("colMobilePhone");
		case 4:
			return res.getString("colFax");
		case 5:
			return res.getString("colEmail");
		case 6:
			return res.getString("colSystemUser");
		case 7:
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
			// Column 1, the number, is the only numeric column of this model and is declared Long.
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any other row object, or a null row, shows as null in all eight columns.
		if (!(getObjectAt(row) instanceof ClientContactPerson)) {
			return null;
		}
		ClientContactPerson clientContactPerson = (ClientContactPerson) getObjectAt(row);
		switch (col) {
		case 0:
			return clientContactPerson.getName();
		case 1:
			return clientContactPerson.getNumber();
		case 2:
			return clientContactPerson.getPhone();
		case 3:
			return clientContactPerson.getMobilePhone();
		case 4:
			return clientContactPerson.getFax();
		case 5:
			return clientContactPerson.getEmail();
		case 6:
			// The stored system user ID is turned into a name through ProxyAppServer on every read
			// of this cell.
			return ProxyAppServer.getInstance().getSysUserName(clientContactPerson.getSystemUserID());
		case 7:
			return clientContactPerson.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The user and timestamp columns 6 and 7 return null, as does any index past 7.
		switch (col) {
		case 0:
			return "name";
		case 1:
			return "number";
		case 2:
			return "phone";
		case 3:
			return "mobilePhone";
		case 4:
			return "fax";
		case 5:
			return "email";
		default:
			return null;
		}
	}

	/**
	 * Kinds of contact person of a client: 0 family, 1 legal representative, 2 other.
	 */
	public static class ContactTypeRBGroup extends ABSRBBtnGroupModel {
		public ContactTypeRBGroup() {
			// The group loads its own bundle because it is a static nested class and cannot reach
			// the outer model's res field.
			ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
			// optionValues and optionText are parallel arrays: the text at each index labels the
			// value at the same index, so contactType_1 is the text for value 1.
			optionValues = new int[] { 0, 1, 2 };
			optionText = new String[] { res.getString("contactType_0"), res.getString("contactType_1"),
					res.getString("contactType_2") };
		}
	}
}
