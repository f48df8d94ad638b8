/*
 * Reads the six cells straight from the getters of each Dwh_StringDesc child row. The user name
 * comes from the app server proxy. Writing goes the other way only for column 3: setValueAt stores
 * the value in the row object, sets its database flag and notifies the table of that single row.
 * isCellEditable and setValueAt must name the same column for this path to work.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.Dwh_StringDesc;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of Dwh_StringDesc rows: language code, table name, the string, its description in the language
 * (the one editable column; an edit flags the row 'U'), the user and the time of the description.
 */
public class DataTranslationsTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colLanguageCode");
		case 1:
			return res.getString("colTableName");
		case 2:
		// Columns 2 and 3 share the colDescription header: column 2 holds the string itself and
		// column 3 its text in the row's language.
		case 3:
			return res.getString("colDescription");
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
		// Only column 5 has its own class; all the others, the user name included, are String.
		return col == 5 ? java.sql.Timestamp.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// This must stay in step with the col == 3 check in setValueAt, which ignores writes to
		// any other column.
		return col == 3;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof Dwh_StringDesc)) {
			return null;
		}
		Dwh_StringDesc dwh_StringDesc = (Dwh_StringDesc) getObjectAt(row);
		switch (col) {
		case 0:
			return dwh_StringDesc.getLanguageCode();
		case 1:
			return dwh_StringDesc.getTableName();
		case 2:
			return dwh_StringDesc.getString();
		case 3:
			return dwh_StringDesc.getStringDesc();
		case 4:
			// A user ID of zero or less gives an empty cell without calling the proxy at all.
			return dwh_StringDesc.getSystemUserID() <= 0 ? null : ProxyAppServer.getInstance().getSysUserName(dwh_StringDesc.getSystemUserID());
		case 5:
			return dwh_StringDesc.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col == 3 && getObjectAt(row) instanceof Dwh_StringDesc) {
			Dwh_StringDesc dwh_StringDesc = (Dwh_StringDesc) getObjectAt(row);
			// The edited value is passed on as the Object it arrives as; nothing here converts it
			// to String.
			dwh_StringDesc.setStringDesc(value);
			// Every edit marks the row 'U', even one that leaves the text as it was, since the old
			// and new values are not compared.
			dwh_StringDesc.setDbFlag('U');
			// Only this one row is reported as updated, so listeners redraw just that row.
			fireTableRowsUpdated(row, row);
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The user and timestamp columns have no property path and return null.
		switch (col) {
		case 0:
			return "languageCode";
		case 1:
			return "tableName";
		case 2:
			return "string";
		case 3:
			return "stringDesc";
		default:
			return null;
		}
	}
}
