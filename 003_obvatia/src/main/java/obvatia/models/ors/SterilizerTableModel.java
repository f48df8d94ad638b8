/*
 * Gives a table the columns of Sterilizer rows: code, description, an active flag, system user and
 * timestamp. Each cell is read from the Sterilizer held by the base model. The four column
 * switches share one index order.
 */
package obvatia.models.ors;

import obvatia.bl.ors.Sterilizer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Sterilizer rows: code, description, active, system user, timestamp.
 */
public class SterilizerTableModel extends ABSPOTableModel {

	/**
	 * Headers come from Sterilizer_Res; the first three use its lbl keys, and the last two its col
	 * keys.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Sterilizer_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			// The first three headers reuse label keys instead of column keys.
			return res.getString("lblCode");
		case 1:
			return res.getString("lblDescription");
		case 2:
			return res.getString("lblActive");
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
		switch (col) {
		// Only the active flag and the timestamp get their own class. Every other index, including
		// out-of-range ones, falls back to String.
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
		// A null or non-Sterilizer row shows blank.
		if (!(getObjectAt(row) instanceof Sterilizer)) {
			return null;
		}
		Sterilizer sterilizer = (Sterilizer) getObjectAt(row);
		switch (col) {
		case 0:
			return sterilizer.getCode();
		case 1:
			return sterilizer.getDescription();
		case 2:
			// The primitive flag is boxed so that the Boolean column class matches the value.
			return Boolean.valueOf(sterilizer.isActive());
		case 3:
			// The name is fetched through the application server proxy from the stored user ID on
			// each call.
			return ProxyAppServer.getInstance().getSysUserName(sterilizer.getSystemUserID());
		case 4:
			return sterilizer.getTimestamp();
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
			return "description";
		// Active, system user and timestamp return no property name.
		default:
			return null;
		}
	}
}
