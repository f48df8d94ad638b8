/*
 * Shows Cart rows in a two-column combo by mapping each column index, in four parallel switches,
 * to four things: a header key in the Cart_Res bundle, a String class, a cell value read from the
 * row's Cart, and a property path. Rows come from the inherited getObjectAt. Indexes other than 0
 * and 1 fall to an empty name, String class and null value and property. Column 0 is null when the
 * Cart has no plant.
 */
package obvatia.models.ors;

import obvatia.bl.ors.Cart;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of Cart rows: plant code, system user.
 * The empty placeholder row shows as empty in every column.
 */
public class CartComboBoxModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Cart_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colSystemUser");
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
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// The null test runs first so equals is never called on a null row; any other row must be
		// a Cart or the cast below throws.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		Cart cart = (Cart) getObjectAt(row);
		switch (col) {
		case 0:
			return cart.getPlant() == null ? null : cart.getPlant().getCode();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(cart.getSystemUserID());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "plant.code";
		default:
			return null;
		}
	}
}
