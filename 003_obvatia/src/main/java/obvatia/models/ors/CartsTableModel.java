/*
 * Maps three column indexes over inherited Cart rows: 0 is the cart number, declared Integer; 1 is
 * the system user name looked up through ProxyAppServer from the stored id; 2 is the timestamp.
 * Headers come from the CartType_Res bundle by key. For example column 2 gives header key
 * colTimestamp, class Timestamp, value cart.getTimestamp() and no property path.
 */
package obvatia.models.ors;

import obvatia.bl.ors.Cart;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Cart rows: cart number, system user, timestamp.
 */
public class CartsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CartType_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCartNumber");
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
			return Integer.class;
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
		// Rows that are null or not a Cart show null in every column.
		if (!(getObjectAt(row) instanceof Cart)) {
			return null;
		}
		Cart cart = (Cart) getObjectAt(row);
		switch (col) {
		case 0:
			return cart.getCartNumber();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(cart.getSystemUserID());
		case 2:
			return cart.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "cartNumber";
		default:
			return null;
		}
	}
}
