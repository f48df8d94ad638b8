/*
 * Backs a table of delivery points, one DeliveryPoint per row. Each row shows the point's
 * customer, its own code and description, who last changed it and when, and the code and
 * description of its main customer delivery point. Column headers come from the Locker_Res bundle,
 * and cell values are read off the row object each time getValueAt is called. getColumnProperty
 * maps columns to dotted property paths that mirror the getter chains used in getValueAt, such as
 * "customer.number" for getCustomer().getNumber().
 */
package obvatia.models.garment;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of the delivery points of other customers linked to a main customer's delivery point:
 * sub customer, its name, delivery point, description, system user, timestamp, main delivery point
 * and its description.
 */
public class LockerDeliveryPointsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");

	@Override
	public int getColumnCount() {
		// Column indexes 0 to 7 are shared by getColumnName, getColumnClass, getValueAt and
		// getColumnProperty, so adding a column means extending all four switches.
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSubCustomer");
		case 1:
			return res.getString("colSubCustomerName");
		case 2:
			return res.getString("colSubCustDeliveryPoint");
		case 3:
			return res.getString("colSubCustDeliveryPointDescription");
		case 4:
			return res.getString("System_User");
		case 5:
			return res.getString("Timestamp");
		case 6:
			return res.getString("lblDPCode");
		case 7:
			return res.getString("lblDPDesc");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row holding anything other than a DeliveryPoint, null included, shows as empty cells
		// instead of failing the cast below.
		if (!(getObjectAt(row) instanceof DeliveryPoint)) {
			return null;
		}
		DeliveryPoint dp = (DeliveryPoint) getObjectAt(row);
		// Fetched once per cell so that columns 6 and 7 can null-check it; a point without a main
		// point shows blanks there.
		DeliveryPoint main = dp.getMainCustomerDeliveryPoint();
		switch (col) {
		case 0:
			return dp.getCustomer() == null ? null : Long.valueOf(dp.getCustomer().getNumber());
		case 1:
			return dp.getCustomer() == null ? null : dp.getCustomer().getName();
		case 2:
			return dp.getCode();
		case 3:
			return dp.getDescription();
		case 4:
			// The user name is resolved through ProxyAppServer from the stored system user id each
			// time the cell is read; this model keeps no cache of it.
			return ProxyAppServer.getInstance().getSysUserName(dp.getSystemUserID());
		case 5:
			return dp.getTimestamp();
		case 6:
			return main == null ? null : main.getCode();
		case 7:
			return main == null ? null : main.getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customer.number";
		case 1:
			return "customer.name";
		case 2:
			return "code";
		case 3:
			return "description";
		case 6:
			return "mainCustomerDeliveryPoint.code";
		case 7:
			return "mainCustomerDeliveryPoint.description";
		default:
			// System user and timestamp (columns 4 and 5) have no property path, so they return
			// null here.
			return null;
		}
	}
}
