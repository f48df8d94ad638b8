/*
 * Builds the columns of a customer's garment dispenser table once in the constructor and turns
 * each GarmentDispenser into a row list in mapObjectToRow. The order of the addColumn calls and of
 * the values added to the row must match, since each value lands in the column at the same
 * position.
 */
package obvatia.models.garment;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Table model of the garment dispensers of one customer. Each row is a list whose element 0 is the
 * dispenser's ID (hidden), then code, description, interface, delivery point, system user, timestamp.
 */
public class CustomerGarmentDispenserTableModel extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");

	public CustomerGarmentDispenserTableModel() {
		// The ID column is the only one added with false and no property name.
		addColumn(null, "ID", Long.class, false, null);
		addColumn(null, res.getString("colCode"), String.class, true, "code");
		addColumn(null, res.getString("colDescription"), String.class, true, "description");
		addColumn(null, res.getString("colInterfaceI"), Integer.class, true, "interfaceType");
		addColumn(null, res.getString("colDeliveryPointCode"), String.class, true, "deliveryPoint.code");
		addColumn(null, res.getString("colSystemUser"), String.class, true, null);
		addColumn(null, res.getString("colTimestamp"), Timestamp.class, true, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		GarmentDispenser gd = (GarmentDispenser) obj;
		ArrayList row = new ArrayList();
		// Position 0 holds the ID, matching the first column.
		row.add(Long.valueOf(gd.getID()));
		row.add(gd.getCode());
		row.add(gd.getDescription());
		row.add(Integer.valueOf(gd.getInterfaceType()));
		row.add(gd.getDeliveryPoint() == null ? null : gd.getDeliveryPoint().getCode());
		// The user name is looked up when the row is built.
		row.add(ProxyAppServer.getInstance().getSysUserName(gd.getSystemUserID()));
		row.add(gd.getTimestamp());
		return row;
	}
}
