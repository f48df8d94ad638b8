/*
 * Lists PredefinedContactNotes rows in three columns: the description in the current language, the
 * name of the system user behind the row, and its timestamp. It extends POSequenceTableModel.
 * Headings come from the PredefinedContactNotes_Res bundle, and user names come from the
 * application server proxy.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.models.POSequenceTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PredefinedContactNotes rows, in the order of their sequence numbers: description, system user, timestamp.
 */
public class PredefinedContactNotesTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PredefinedContactNotes_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDescription");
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
			return String.class;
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
		// A null row or another type shows empty in all three columns.
		if (!(getObjectAt(row) instanceof PredefinedContactNotes)) {
			return null;
		}
		PredefinedContactNotes predefinedContactNotes = (PredefinedContactNotes) getObjectAt(row);
		switch (col) {
		case 0:
			// Null when the note has no text in the current language.
			return predefinedContactNotes.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : predefinedContactNotes.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 1:
			// Resolved from the stored user id on every read.
			return ProxyAppServer.getInstance().getSysUserName(predefinedContactNotes.getSystemUserID());
		case 2:
			return predefinedContactNotes.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Only the description names a property path; user and timestamp return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "description";
		default:
			return null;
		}
	}
}
