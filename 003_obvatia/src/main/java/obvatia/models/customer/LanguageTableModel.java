/*
 * Shows Language rows in four columns: code, description, system user and timestamp. Headers come
 * from Language_Res and cells from the row object. A row that is not a Language shows as empty.
 * getColumnProperty gives paths for the first two columns.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Language;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Language rows: code, description, system user, timestamp.
 */
public class LanguageTableModel extends ABSPOTableModel {

	/**
	 * The field is transient, so the bundle stays out of serialized state.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Language_Res");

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
		// The instanceof test also covers null rows, which show null throughout.
		if (!(getObjectAt(row) instanceof Language)) {
			return null;
		}
		Language language = (Language) getObjectAt(row);
		switch (col) {
		case 0:
			return language.getCode();
		case 1:
			return language.getDescription();
		case 2:
			// The name is looked up through the app server proxy on every read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(language.getSystemUserID());
		case 3:
			return language.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "name";
		// The system user and timestamp columns have no property path.
		default:
			return null;
		}
	}
}
