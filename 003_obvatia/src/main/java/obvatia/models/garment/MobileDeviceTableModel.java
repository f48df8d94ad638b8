/*
 * Backs a table of MobileDevice rows with 15 columns, some of which are shown only when the plant
 * has the matching assistant module. The constructor captures the module switches in a boolean
 * array, and isColumnSuposeToShow consults that array per column. getColumnName, getColumnClass,
 * getValueAt and getColumnProperty all switch on the same column indexes. Plant and business unit
 * codes are read through the related objects, and the system user name is looked up through
 * ProxyAppServer.
 */
package obvatia.models.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of MobileDevice rows: plant code, code, business unit code, description, active,
 * route assistant, route assistant version, load off cycle customers, linen assistant, linen
 * assistant version, initial load required, last load start timestamp, packing assistant, system
 * user, timestamp.
 */
public class MobileDeviceTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MobileDevice_Res");
	/** which modules the plant has: a column of a module the plant lacks is not shown */
	private final boolean[] modules;

	public MobileDeviceTableModel(boolean routeAssistant, boolean linenAssistant, boolean routeAssistantUS,
			boolean packingAssistant, boolean pickingAssistant, boolean routeAssistantSoilScan,
			boolean pdaPerlInterface) {
		// Array order matters: isColumnSuposeToShow reads index 0 for the route assistant columns,
		// 1 for the linen assistant columns and 3 for the packing assistant column. Reordering the
		// constructor arguments or this literal changes which columns hide.
		modules = new boolean[] {routeAssistant, linenAssistant, routeAssistantUS, packingAssistant,
				pickingAssistant, routeAssistantSoilScan, pdaPerlInterface};
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		// Example: a plant with route assistant but neither linen nor packing assistant keeps
		// columns 5, 6 and 7 and hides 8, 9 and 12. Columns 0 to 4, 10, 11, 13 and 14 fall to the
		// default and always show.
		switch (col) {
		case 5: case 6: case 7:
			return modules[0];
		case 8: case 9:
			return modules[1];
		case 12:
			return modules[3];
		default:
			return true;
		}
	}

	@Override
	public int getColumnCount() {
		// Must stay one above the highest case (14) used in the switches below.
		return 15;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colCode");
		case 2:
			return res.getString("colBusinessUnitCode");
		case 3:
			return res.getString("colDescription");
		case 4:
			return res.getString("colActive");
		case 5:
			return res.getString("colRouteAssistant");
		case 6:
			return res.getString("colRouteAssistantVersion");
		case 7:
			return res.getString("colLoadOffCycleCustomers");
		case 8:
			return res.getString("colLinenAssistant");
		case 9:
			return res.getString("colLinenAssistantVersion");
		case 10:
			return res.getString("colInitialLoadRequired");
		case 11:
			return res.getString("colLastLoadStartTimestamp");
		case 12:
			return res.getString("colPackingAssistant");
		case 13:
			return res.getString("colSystemUser");
		case 14:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The Boolean columns (4, 5, 7, 8, 10, 12) match the isXxx values that getValueAt returns,
		// and the timestamps sit at 11 and 14.
		switch (col) {
		case 0:
			return String.class;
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
			return Boolean.class;
		case 8:
			return Boolean.class;
		case 9:
			return String.class;
		case 10:
			return Boolean.class;
		case 11:
			return Timestamp.class;
		case 12:
			return Boolean.class;
		case 13:
			return String.class;
		case 14:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or non-MobileDevice row object gives empty cells.
		if (!(getObjectAt(row) instanceof MobileDevice)) {
			return null;
		}
		MobileDevice mobileDevice = (MobileDevice) getObjectAt(row);
		switch (col) {
		case 0:
			// Plant and business unit codes come through the related objects; a missing relation
			// shows as an empty cell.
			return mobileDevice.getPlant() == null ? null : mobileDevice.getPlant().getCode();
		case 1:
			return mobileDevice.getCode();
		case 2:
			return mobileDevice.getBusinessUnit() == null ? null : mobileDevice.getBusinessUnit().getCode();
		case 3:
			return mobileDevice.getDescription();
		case 4:
			return mobileDevice.isActive();
		case 5:
			return mobileDevice.isRouteAssistant();
		case 6:
			return mobileDevice.getRouteAssistantVersion();
		case 7:
			return mobileDevice.isLoadOffCycleCustomers();
		case 8:
			return mobileDevice.isLinenAssistant();
		case 9:
			return mobileDevice.getLinenAssistantVersion();
		case 10:
			return mobileDevice.isInitialLoadRequired();
		case 11:
			return mobileDevice.getLastLoadStartTimestamp();
		case 12:
			return mobileDevice.isPackingAssistant();
		case 13:
			return ProxyAppServer.getInstance().getSysUserName(mobileDevice.getSystemUserID());
		case 14:
			return mobileDevice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "plant.code";
		case 1:
			return "code";
		case 2:
			return "businessUnit.code";
		case 3:
			return "description";
		case 4:
			return "active";
		case 5:
			return "routeAssistant";
		case 6:
			return "routeAssistantVersion";
		case 7:
			return "loadOffCycleCustomers";
		case 8:
			return "linenAssistant";
		case 9:
			return "linenAssistantVersion";
		case 10:
			return "initialLoadRequired";
		case 11:
			return "lastLoadStartTimestamp";
		case 12:
			return "packingAssistant";
		// System user and timestamp (columns 13 and 14) carry no property name.
		default:
			return null;
		}
	}
}
