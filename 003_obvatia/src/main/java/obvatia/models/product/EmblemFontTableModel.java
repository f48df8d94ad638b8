/*
 * Shows EmblemFont objects in four columns: description, active flag, the name of the system user
 * resolved through the proxy, and timestamp. Headers come from EmblemFont_Res, and only
 * description and active name a property.
 */
package obvatia.models.product;

import obvatia.bl.product.EmblemFont;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of EmblemFont rows: description, active, system user, timestamp.
 */
public class EmblemFontTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemFont_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDescription");
		case 1:
			return res.getString("colActive");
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
			return Boolean.class;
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
		// Null rows and objects of other types give an empty cell.
		if (!(getObjectAt(row) instanceof EmblemFont)) {
			return null;
		}
		EmblemFont emblemFont = (EmblemFont) getObjectAt(row);
		switch (col) {
		case 0:
			return emblemFont.getDescription();
		case 1:
			// Declared Boolean by getColumnClass, so a JTable's default Boolean handling applies
			// to this column.
			return emblemFont.isActive();
		case 2:
			// Converts the stored user id to a name with a proxy call on each read.
			return ProxyAppServer.getInstance().getSysUserName(emblemFont.getSystemUserID());
		case 3:
			return emblemFont.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// System user and timestamp return null.
		switch (col) {
		case 0:
			return "description";
		case 1:
			return "active";
		default:
			return null;
		}
	}
}
