/*
 * Renders LTXSortingScheme rows as code, description, user name and timestamp, with headers from
 * the SortingScheme_Res bundle.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LTXSortingScheme rows: code, description (the two columns of SortingSchemeTable),
 * system user, timestamp.
 */
public class SortingSchemeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingScheme_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			// The first two headers reuse lbl keys, the other two col keys.
			return res.getString("lblCode");
		case 1:
			return res.getString("lblDescription");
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
		// Column 3 is Timestamp; every other index, unknown ones included, is String.
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or foreign row leaves all columns null.
		if (!(getObjectAt(row) instanceof LTXSortingScheme)) {
			return null;
		}
		LTXSortingScheme ltxSortingScheme = (LTXSortingScheme) getObjectAt(row);
		switch (col) {
		case 0:
			return ltxSortingScheme.getCode();
		case 1:
			return ltxSortingScheme.getDescription();
		case 2:
			// The user ID stored on the scheme is turned into a name by the proxy singleton on
			// each read.
			return ProxyAppServer.getInstance().getSysUserName(ltxSortingScheme.getSystemUserID());
		case 3:
			return ltxSortingScheme.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 0 and 1 map to code and description, the same getters getValueAt uses; the rest
		// have no path.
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
