/*
 * Five columns of StandardDeliveryAmntDetails rows, titled from the bundle keys "col0" to "col4".
 */
package obvatia.forms.customer;

import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The delivery instructions of one day of a standard delivery line: item number, quantity,
 * instructions, user and timestamp.
 */
public class StandardDeliveryAmntDetailsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDeliveryAmntDetails_Res");

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int col) {
		return res.getString("col" + col);
	}

	public Class getColumnClass(int col) {
		// Columns 0 and 1 are Integer and column 4 is Timestamp; columns 2 and 3, the instructions
		// and the user name, are String.
		return col <= 1 ? Integer.class : col == 4 ? java.sql.Timestamp.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		StandardDeliveryAmntDetails details = (StandardDeliveryAmntDetails) getObjectAt(row);
		switch (col) {
		case 0:
			return Integer.valueOf(details.getItemNumber());
		case 1:
			return Integer.valueOf(details.getQuantity());
		case 2:
			return details.getInstructions();
		case 3:
			// The user ID is turned into a name through the app server each time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(details.getSystemUserID());
		// Covers column 4 and any higher index.
		default:
			return details.getTimestamp();
		}
	}
}
