/*
 * Lays out provision groups in five columns: code, active flag, the last saving user's name,
 * timestamp, and the description last. Headers come from ProvisionGroup_Res, and each getter
 * switches on the same column indexes.
 */
package obvatia.models.product;

import obvatia.bl.product.ProvisionGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProvisionGroup rows: code, active, system user, timestamp, description (the wide last column of the
 * provision groups' grid).
 */
public class ProvisionGroupTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProvisionGroup_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colActive");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		case 4:
			return res.getString("colDescription");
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
			// Column 1 is Boolean, so a Swing table can draw the flag as a check box; column 4
			// falls to the default String.
			return Boolean.class;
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
		// Null rows and rows that are not provision groups give null in every column.
		if (!(getObjectAt(row) instanceof ProvisionGroup)) {
			return null;
		}
		ProvisionGroup provisionGroup = (ProvisionGroup) getObjectAt(row);
		switch (col) {
		case 0:
			return provisionGroup.getCode();
		case 1:
			// Boxed to match the Boolean reported for column 1.
			return Boolean.valueOf(provisionGroup.isActive());
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(provisionGroup.getSystemUserID());
		case 3:
			return provisionGroup.getTimestamp();
		case 4:
			return provisionGroup.getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only code and description name a property; the active, user and timestamp columns return
		// null.
		switch (col) {
		case 0:
			return "code";
		case 4:
			return "description";
		default:
			return null;
		}
	}
}
