/*
 * Shows flags in eight columns, with headings from Flag_Res and values read from the Flag row
 * object. A static helper turns a flag type number into its display name. Flag type, code,
 * description, colour and the two Boolean options have property paths; user and timestamp do not.
 */
package obvatia.models.garment;

import obvatia.bl.garment.Flag;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Flag rows: flag type, code, description, color, show always, include in
 * completness check, system user, timestamp.
 */
public class FlagTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Flag_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colFlagType");
		case 1:
			return res.getString("colCode");
		case 2:
			return res.getString("colDescription");
		case 3:
			return res.getString("colColor");
		case 4:
			return res.getString("colShowAlways");
		case 5:
			return res.getString("colIncludeInCompletnessCheck");
		case 6:
			return res.getString("colSystemUser");
		case 7:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 0 is Integer to hold the flag type number, and columns 4 and 5 are Boolean for
		// the two options.
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Boolean.class;
		case 5:
			return Boolean.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row object or one that is not a Flag gives null in every column.
		if (!(getObjectAt(row) instanceof Flag)) {
			return null;
		}
		Flag flag = (Flag) getObjectAt(row);
		switch (col) {
		case 0:
			// The flag type number is boxed so it matches the Integer column class.
			return Integer.valueOf(flag.getFlagType());
		case 1:
			return flag.getCode();
		case 2:
			// A flag without a description in the current language shows null; the description is
			// fetched twice.
			return flag.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : flag.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 3:
			return flag.getColor();
		case 4:
			return flag.isShowAlways();
		case 5:
			return flag.isIncludeInCompletnessCheck();
		case 6:
			// The user ID is resolved to a name through the application server proxy on each call.
			return ProxyAppServer.getInstance().getSysUserName(flag.getSystemUserID());
		case 7:
			return flag.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "flagType";
		case 1:
			return "code";
		case 2:
			return "description";
		case 3:
			return "color";
		case 4:
			return "showAlways";
		case 5:
			return "includeInCompletnessCheck";
		default:
			return null;
		}
	}

	/**
	 * @return the name of a flag type: 1 unique item flags, 4 PWB flags; empty for any other type
	 */
	public static String getTypeOfFlag(int flagType) {
		// Types 1 and 4 build a key from the number, e.g. 4 gives typeOfFlag4. The key is looked
		// up in a freshly fetched Flag_Res bundle because a static method cannot use the instance
		// field res.
		switch (flagType) {
		case 1:
		case 4:
			return ABSResourceBundle.getBundle("Flag_Res").getString("typeOfFlag" + flagType);
		default:
			// Every other type number, including 0, gets an empty name.
			return "";
		}
	}
}
