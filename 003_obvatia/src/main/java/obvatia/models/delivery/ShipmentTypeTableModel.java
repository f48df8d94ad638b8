/*
 * Lists ShipmentType rows by two flags, active and default shipment type, plus the system user's
 * name and the timestamp; only the two flags carry a property name.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.ShipmentType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ShipmentType rows: active, default shipment type, system user, timestamp.
 */
public class ShipmentTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentType_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActive");
		case 1:
			return res.getString("colDefaultShipmentType");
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
		// Both flags are Boolean, the timestamp is a java.sql.Timestamp, and everything else is
		// text.
		switch (col) {
		case 0:
			return Boolean.class;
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
		// A row that is not a ShipmentType, null included, shows null in every column.
		if (!(getObjectAt(row) instanceof ShipmentType)) {
			return null;
		}
		ShipmentType shipmentType = (ShipmentType) getObjectAt(row);
		switch (col) {
		case 0:
			return shipmentType.isActive();
		case 1:
			return shipmentType.isDefaultShipmentType();
		case 2:
			// The name is looked up through the ProxyAppServer singleton on each read, from the
			// row's system user id.
			return ProxyAppServer.getInstance().getSysUserName(shipmentType.getSystemUserID());
		case 3:
			return shipmentType.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The system user and timestamp columns have no property and return null.
		switch (col) {
		case 0:
			return "active";
		case 1:
			return "defaultShipmentType";
		default:
			return null;
		}
	}
}
