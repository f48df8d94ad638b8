/*
 * Presents each ReasonCode as six cells: code, description in the current language, cancel
 * invoice, inventory trigger, the system user's name and the timestamp. The index order is shared
 * by getColumnName, getColumnClass, getValueAt and getColumnProperty. Only the first four columns
 * have a property name.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ReasonCode rows: code, description, cancel invoice, inventory trigger, system
 * user, timestamp.
 */
public class ReasoncodeTableModel extends ABSPOTableModel {

	/**
	 * Header labels are looked up by key in this bundle, the same one the reason code combo model
	 * uses.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colCancelInvoice");
		case 3:
			return res.getString("colInventoryTrigger");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Cancel invoice and inventory trigger are declared Integer, so JTable shows them as
		// numbers rather than check boxes. The class must match what their getters return.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any row that is not a ReasonCode, including null, shows as empty in every column.
		if (!(getObjectAt(row) instanceof ReasonCode)) {
			return null;
		}
		ReasonCode reasonCode = (ReasonCode) getObjectAt(row);
		switch (col) {
		case 0:
			return reasonCode.getCode();
		case 1:
			// The current-language description may be missing; in that case the cell is null
			// instead of dereferencing a null description.
			return reasonCode.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : reasonCode.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return reasonCode.getCancelInvoice();
		case 3:
			return reasonCode.getInventoryTrigger();
		case 4:
			// Only the user id is on the row, and the name is fetched through the proxy on each
			// read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(reasonCode.getSystemUserID());
		case 5:
			return reasonCode.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The system user and timestamp columns, 4 and 5, fall to the default and have no property
		// name.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "cancelInvoice";
		case 3:
			return "inventoryTrigger";
		default:
			return null;
		}
	}
}
