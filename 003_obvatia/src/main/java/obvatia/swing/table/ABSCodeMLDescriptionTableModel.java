/*
 * Shows objects with a code and descriptions per language in four columns, all reported as String:
 * code, description in the current language, the name of the last system user and the timestamp.
 */
package obvatia.swing.table;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Model of objects with a code and a description per language: code, the description in the
 * user's language, last user and timestamp.
 */
public class ABSCodeMLDescriptionTableModel extends ABSPOTableModel {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("CodeMLDescription_Res");

	public ABSCodeMLDescriptionTableModel() {
	}

	public ABSCodeMLDescriptionTableModel(ArrayList objects) {
		super(objects);
	}

	public int getColumnCount() {
		return 4;
	}

	public Object getValueAt(int row, int col) {
		IPOCodeMLDescription sc = (IPOCodeMLDescription) getObjectAt(row);
		// A row with no object is empty in every column.
		if (sc == null) {
			return null;
		}
		switch (col) {
			case 0:
				return sc.getCode();
			case 1:
				// A single space stands in when the object has no description in the current
				// language.
				return sc.getDescription(ABSSettings.getCurrentLanguage()) == null ? " "
						: sc.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			case 2:
				// The user id is turned into a name through the application server on each call
				// for the cell.
				return ProxyAppServer.getInstance().getSysUserName(sc.getSystemUserID());
			case 3:
				return sc.getTimestamp();
			default:
				return null;
		}
	}

	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("lblCode");
			case 1:
				return res.getString("lblDescription");
			case 2:
				return res.getString("lblSystem_user");
			case 3:
				return res.getString("lblTimestamp");
			default:
				return null;
		}
	}

	public Class getColumnClass(int col) {
		return String.class;
	}
}
