/*
 * Supplies SerialDevice objects to a combo box as a two-column table: brand type, and the system
 * user name looked up by ID through ProxyAppServer. A null row, or the placeholder entry equal to
 * the inherited nullValue, gives null in both columns. Only column 0 has a property name.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of SerialDevice rows: brandtype, system user.
 * The empty placeholder row shows as empty in every column.
 */
public class SerialDeviceComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBrandtype");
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
		// Any row that passes this check is cast straight to SerialDevice, so the list may hold
		// only SerialDevice objects beside the placeholder; any other type throws
		// ClassCastException.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		SerialDevice serialDevice = (SerialDevice) getObjectAt(row);
		switch (col) {
		case 0:
			return serialDevice.getBrandtype();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(serialDevice.getSystemUserID());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "brandtype";
		default:
			return null;
		}
	}
}
