/*
 * Feeds a two-column combo from Dialogs rows. The description column uses the language that
 * ABSSettings reports as current when each cell is read.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of Dialogs rows: code, description.
 * The empty placeholder row shows as empty in every column.
 */
public class DialogComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// All cases, and any other column, answer String.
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
		// The null row and the model's nullValue placeholder are both let through as empty. Every
		// other row is cast to Dialogs without a check, so the list must hold only Dialogs besides
		// the placeholder.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		Dialogs dialogs = (Dialogs) getObjectAt(row);
		switch (col) {
		case 0:
			return dialogs.getCode();
		case 1:
			// When the dialog has no description in the current language, the cell is empty
			// instead of failing.
			return dialogs.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : dialogs.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Column numbers other than 0 and 1 return null.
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
