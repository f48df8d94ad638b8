/*
 * Lists OnSiteInventoryAdjustment rows by balance, quantity, origin, inventory date and count, the
 * system user's name, the timestamp and, at index 8, the reference. Index 7 is a gap that every
 * method leaves empty: it has no title, no value and no property, and isColumnSuposeToShow returns
 * false for it.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of OnSiteInventoryAdjustment rows: balance, quantity, origin, inventory date, inventory count, system
 * user, timestamp and (8) the reference. Column 7 is none.
 */
public class OnSiteInventoryAdjustmentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OnSiteInventory_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		// Only the gap column 7 returns false; every other index returns true.
		return col != 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBalance");
		case 1:
			return res.getString("colQuantity");
		case 2:
			return res.getString("colOrigin");
		case 3:
			return res.getString("colInventoryDate");
		case 4:
			return res.getString("colInventoryCount");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		case 8:
			return res.getString("colReference");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 0 to 2 and 4 are Integer. Column 5 (the user name), the reference at 8 and the
		// gap column 7 fall through to String.
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Date.class;
		case 4:
			return Integer.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not OnSiteInventoryAdjustment instances, null included, show null in every
		// column.
		if (!(getObjectAt(row) instanceof OnSiteInventoryAdjustment)) {
			return null;
		}
		OnSiteInventoryAdjustment onSiteInventoryAdjustment = (OnSiteInventoryAdjustment) getObjectAt(row);
		switch (col) {
		case 0:
			return onSiteInventoryAdjustment.getBalance();
		case 1:
			return onSiteInventoryAdjustment.getQuantity();
		case 2:
			return onSiteInventoryAdjustment.getOrigin();
		case 3:
			return onSiteInventoryAdjustment.getInventoryDate();
		case 4:
			return onSiteInventoryAdjustment.getInventoryCount();
		case 5:
			// The user name is fetched through ProxyAppServer each time the cell is read, from the
			// row's system user id.
			return ProxyAppServer.getInstance().getSysUserName(onSiteInventoryAdjustment.getSystemUserID());
		case 6:
			return onSiteInventoryAdjustment.getTimestamp();
		case 8:
			return onSiteInventoryAdjustment.getReference();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The system user, the timestamp and the gap column have no property and return null.
		switch (col) {
		case 0:
			return "balance";
		case 1:
			return "quantity";
		case 2:
			return "origin";
		case 3:
			return "inventoryDate";
		case 4:
			return "inventoryCount";
		case 8:
			return "reference";
		default:
			return null;
		}
	}
}
