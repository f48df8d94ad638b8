/*
 * Feeds a combo of MultiReadExceptionReason records with two String columns: factory description
 * and system user name. The name is resolved from the stored user ID through ProxyAppServer each
 * time the cell is read.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadExceptionReason;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of MultiReadExceptionReason rows: factory description, system user.
 * The empty placeholder row shows as empty in every column.
 */
public class MultiReadExceptionReasonsComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadExceptionReason_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colFactoryDescription");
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
		// A missing row, or one equal to nullValue from the base model, is the placeholder and
		// gives null in every column. Any other row is cast to MultiReadExceptionReason.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		MultiReadExceptionReason multiReadExceptionReason = (MultiReadExceptionReason) getObjectAt(row);
		switch (col) {
		case 0:
			return multiReadExceptionReason.getFactoryDescription();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(multiReadExceptionReason.getSystemUserID());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		// Only the description column names a property; the user column gives null.
		case 0:
			return "factoryDescription";
		default:
			return null;
		}
	}
}
