/*
 * Each ModificationGroup row becomes four cells, with headers from the ModificationGroup_Res
 * bundle. The description text is not built here; it is taken from the static
 * StockQuantityTableModel.description helper. The user name comes from the ProxyAppServer
 * singleton on every read. getColumnClass marks only column 3 as Timestamp; all other indexes
 * report String.
 */
package obvatia.models.product;

import obvatia.bl.product.ModificationGroup;
import obvatia.models.garment.StockQuantityTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ModificationGroup rows: code, description in the current language (the two columns of
 * ModificationGroupTable), system user, timestamp.
 */
public class ModificationGroupTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModificationGroup_Res");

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
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any row that is not a ModificationGroup, null included, yields null in all four columns.
		if (!(getObjectAt(row) instanceof ModificationGroup)) {
			return null;
		}
		ModificationGroup modificationGroup = (ModificationGroup) getObjectAt(row);
		switch (col) {
		case 0:
			return modificationGroup.getCode();
		case 1:
			return StockQuantityTableModel.description(modificationGroup);
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(modificationGroup.getSystemUserID());
		case 3:
			return modificationGroup.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Only code and description have property names; user and timestamp return null.
	 */
	@Override
	public String getColumnProperty(int col) {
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
