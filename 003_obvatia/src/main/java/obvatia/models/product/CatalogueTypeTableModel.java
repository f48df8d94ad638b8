package obvatia.models.product;

import obvatia.bl.product.CatalogueType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CatalogueType rows: active, system user, timestamp.
 */
public class CatalogueTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CatalogueTypes_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActive");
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
			return Boolean.class;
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
		if (!(getObjectAt(row) instanceof CatalogueType)) {
			return null;
		}
		CatalogueType catalogueType = (CatalogueType) getObjectAt(row);
		switch (col) {
		case 0:
			return catalogueType.isActive();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(catalogueType.getSystemUserID());
		case 2:
			return catalogueType.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "active";
		default:
			return null;
		}
	}
}
