/*
 * Lists SizeBillingGroup rows in three columns: whether the group is the standard one, the name of
 * the user who last saved it, and its timestamp. getValueAt and getColumnClass agree per index,
 * Boolean for the flag and Timestamp for the time, and only the flag column maps to a property,
 * 'standard'.
 */
package obvatia.models.product;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SizeBillingGroup rows: standard, system user, timestamp.
 */
public class SizeBillingGroupTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeBillingGroup_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStandard");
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
			// Boolean pairs with isStandard in getValueAt, so a standard Swing table renders the
			// flag as a check box.
			return Boolean.class;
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
		if (!(getObjectAt(row) instanceof SizeBillingGroup)) {
			return null;
		}
		SizeBillingGroup sizeBillingGroup = (SizeBillingGroup) getObjectAt(row);
		switch (col) {
		case 0:
			return sizeBillingGroup.isStandard();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(sizeBillingGroup.getSystemUserID());
		case 2:
			return sizeBillingGroup.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "standard";
		default:
			return null;
		}
	}
}
