/*
 * Shows stays in four columns with headers from Stay_Res. The stay type appears as its Integer
 * code, not its name, and the user column resolves the stored ID through the app server proxy. The
 * static getTypeOfStay turns such a code into its localized name. Only the type and number columns
 * report a property name.
 */
package obvatia.models.garment;

import obvatia.bl.garment.Stay;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Stay rows: stay type, stay nr, system user, timestamp.
 */
public class StayTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Stay_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStayType");
		case 1:
			return res.getString("colStayNr");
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
		// Type and number are Integer, user String and timestamp Timestamp; any out-of-range index
		// reports String.
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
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
		// Null rows and rows of another type show empty cells.
		if (!(getObjectAt(row) instanceof Stay)) {
			return null;
		}
		Stay stay = (Stay) getObjectAt(row);
		switch (col) {
		case 0:
			// Boxed with Integer.valueOf so the value matches the Integer class reported for
			// column 0.
			return Integer.valueOf(stay.getStayType());
		case 1:
			return stay.getStayNr();
		case 2:
			// The name is looked up through the proxy on each call.
			return ProxyAppServer.getInstance().getSysUserName(stay.getSystemUserID());
		case 3:
			return stay.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "stayType";
		case 1:
			return "stayNr";
		default:
			return null;
		}
	}

	/**
	 * @return the name of a stay type (1 garments, 2 containers, 3 sterile sets, 4 bundles, 5 PWB
	 *         items, 6 bag tags); empty for any other type
	 */
	public static String getTypeOfStay(int stayType) {
		// Static, so the bundle is loaded on each call instead of reading the instance field.
		ABSResourceBundle stayRes = ABSResourceBundle.getBundle("Stay_Res");
		switch (stayType) {
		case 1:
			return stayRes.getString("Garments");
		case 2:
			return stayRes.getString("Containers");
		case 3:
			return stayRes.getString("SterileSets");
		case 4:
			return stayRes.getString("Bundles");
		case 5:
			return stayRes.getString("PWBItems");
		case 6:
			return stayRes.getString("BagTags");
		default:
			// Codes outside 1 to 6, such as 0 or 7, give an empty string.
			return "";
		}
	}
}
