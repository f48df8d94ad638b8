/*
 * Presents location types as nine columns, with headers from LocationType_Res. Columns 0 to 6 map
 * to property names and read the type directly, with the description taken in the current
 * language. Columns 7 and 8 hold the timestamp and the system user name, which is fetched from the
 * application server proxy by user ID; neither has a property name. getColumnName, getColumnClass,
 * getValueAt and getColumnProperty share the column indexes and must change together.
 */
package obvatia.models.garment;

import obvatia.bl.garment.LocationType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LocationType rows: code, description, factory description, picking location,
 * value contribution, active, priority, system user, timestamp.
 */
public class LocationTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LocationType_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colFactoryDescription");
		case 3:
			return res.getString("colPickingLocation");
		case 4:
			return res.getString("colValueContribution");
		case 5:
			return res.getString("colActive");
		case 6:
			return res.getString("colPriority");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	/**
	 * Picking location, value contribution and active are Boolean, priority is Integer and the
	 * timestamp a sql Timestamp. Code, both descriptions and the user name are String.
	 */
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
			return Boolean.class;
		case 4:
			return Boolean.class;
		case 5:
			return Boolean.class;
		case 6:
			return Integer.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any row object that is not a LocationType, null included, yields null.
		if (!(getObjectAt(row) instanceof LocationType)) {
			return null;
		}
		LocationType locationType = (LocationType) getObjectAt(row);
		switch (col) {
		case 0:
			return locationType.getCode();
		case 1:
			// If there is no description in the current language the cell is empty; the lookup
			// runs twice.
			return locationType.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : locationType.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return locationType.getFactoryDescription();
		case 3:
			return locationType.isPickingLocation();
		case 4:
			return locationType.isValueContribution();
		case 5:
			return locationType.isActive();
		case 6:
			return locationType.getPriority();
		case 7:
			// Calls the server proxy on every read to turn the user ID into a name.
			return ProxyAppServer.getInstance().getSysUserName(locationType.getSystemUserID());
		case 8:
			return locationType.getTimestamp();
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
		case 2:
			return "factoryDescription";
		case 3:
			return "pickingLocation";
		case 4:
			return "valueContribution";
		case 5:
			return "active";
		case 6:
			return "priority";
		default:
			return null;
		}
	}
}
