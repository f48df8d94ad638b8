/*
 * Presents ClientCategory objects as four columns: code, description, the name of the system user
 * who saved the row, and its timestamp. The four overridden methods switch on the same column
 * indices 0 to 3 and must be kept in step.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.ClientCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ClientCategory rows: category code, description, system user, timestamp.
 */
public class ClientCategoriesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCategoryCode");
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
		// Any row object other than a ClientCategory, null included, shows as null in every
		// column.
		if (!(getObjectAt(row) instanceof ClientCategory)) {
			return null;
		}
		ClientCategory clientCategory = (ClientCategory) getObjectAt(row);
		switch (col) {
		case 0:
			return clientCategory.getCategoryCode();
		case 1:
			return clientCategory.getDescription();
		case 2:
			// The row holds only a system user ID, and the name is looked up through the
			// ProxyAppServer singleton on each read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(clientCategory.getSystemUserID());
		case 3:
			return clientCategory.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only code and description map to a property; the looked-up user name and the timestamp
		// columns return null.
		switch (col) {
		case 0:
			return "categoryCode";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
