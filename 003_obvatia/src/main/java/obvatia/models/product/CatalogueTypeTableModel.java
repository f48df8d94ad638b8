/*
 * Shows CatalogueType objects in five columns. The description is picked for the current language
 * from ABSSettings. The system user column resolves a stored id to a name through the proxy. Only
 * the code and active columns name a property.
 */
package obvatia.models.product;

import obvatia.bl.product.CatalogueType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CatalogueType rows: code, description, active, system user, timestamp.
 */
public class CatalogueTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CatalogueTypes_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colActive");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 0, 1 and 3 fall through to String.
		switch (col) {
		case 2:
			return Boolean.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and objects of other types give an empty cell.
		if (!(getObjectAt(row) instanceof CatalogueType)) {
			return null;
		}
		CatalogueType catalogueType = (CatalogueType) getObjectAt(row);
		switch (col) {
		case 0:
			return catalogueType.getCode();
		case 1:
			// The description is looked up twice for the current language. A type with no
			// description in that language shows an empty cell rather than failing.
			return catalogueType.getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: catalogueType.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// Declared Boolean in getColumnClass, matching the value from isActive.
			return catalogueType.isActive();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(catalogueType.getSystemUserID());
		case 4:
			return catalogueType.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Description, system user and timestamp have no property name and return null.
		switch (col) {
		case 0:
			return "code";
		case 2:
			return "active";
		default:
			return null;
		}
	}
}
