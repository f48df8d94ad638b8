/*
 * Shows ShipmentListLine rows in three columns: transport unit number, the system user's name from
 * the proxy, and the timestamp. The four overridden methods share this index order, and only
 * column 0 maps to a property.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ShipmentListLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ShipmentListLine rows: transport unit number, system user, timestamp.
 */
public class ShipmentListLineTableModel extends ABSPOTableModel {

	/**
	 * Same bundle as the OR line model, so both share the transport unit number header.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentListLine_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTransportUnitNumber");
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
		// Integer for the transport unit number and Timestamp for the last column; they must match
		// the getters used in getValueAt.
		switch (col) {
		case 0:
			return Integer.class;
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
		// A row that is not a ShipmentListLine, including null, shows as empty in every column.
		if (!(getObjectAt(row) instanceof ShipmentListLine)) {
			return null;
		}
		ShipmentListLine shipmentListLine = (ShipmentListLine) getObjectAt(row);
		switch (col) {
		case 0:
			return shipmentListLine.getTransportUnitNumber();
		case 1:
			// Only the user id is stored on the line, and the name is looked up through
			// ProxyAppServer on each read.
			return ProxyAppServer.getInstance().getSysUserName(shipmentListLine.getSystemUserID());
		case 2:
			return shipmentListLine.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The system user and timestamp columns have no property name.
		switch (col) {
		case 0:
			return "transportUnitNumber";
		default:
			return null;
		}
	}
}
