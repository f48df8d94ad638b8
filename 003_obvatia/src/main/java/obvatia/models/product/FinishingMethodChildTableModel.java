/*
 * Shows FinishingMethod objects in four columns through ABSPOChildTableModel: code, description in
 * the current language, system user name and timestamp. Headers come from the Client_Res bundle,
 * and only code and description name a property.
 */
package obvatia.models.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of FinishingMethod rows: code, description, system user, timestamp.
 */
public class FinishingMethodChildTableModel extends ABSPOChildTableModel {

	/**
	 * Header keys are read from Client_Res, so colCode, colDescription, colSystemUser and
	 * colTimestamp must exist in that bundle.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colSystemUser");
		case 3:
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
			return String.class;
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
		// Null rows and objects of other types give an empty cell.
		if (!(getObjectAt(row) instanceof FinishingMethod)) {
			return null;
		}
		FinishingMethod finishingMethod = (FinishingMethod) getObjectAt(row);
		switch (col) {
		case 0:
			return finishingMethod.getCode();
		case 1:
			// Null when there is no description for the ABSSettings current language; the lookup
			// runs twice.
			return finishingMethod.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : finishingMethod.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// Resolves the user id to a name through the proxy on each read.
			return ProxyAppServer.getInstance().getSysUserName(finishingMethod.getSystemUserID());
		case 3:
			return finishingMethod.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// System user and timestamp have no property name.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
