/*
 * Shows FabricCharge objects in five columns: consumed count, charge, charge date, system user
 * name and timestamp. Headers come from the Fabric_Res bundle, which
 * ItemsPerFabricChargeTableModel also reads. The first three columns name a property; the last two
 * do not.
 */
package obvatia.models.product;

import obvatia.bl.product.FabricCharge;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of FabricCharge rows: consumed, charge, charge date, system user, timestamp.
 */
public class FabricChargeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Fabric_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colConsumed");
		case 1:
			return res.getString("colCharge");
		case 2:
			return res.getString("colChargeDate");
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
		case 0:
			// Integer here matches the wrapping done in getValueAt for column 0.
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return Date.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and objects of other types give an empty cell.
		if (!(getObjectAt(row) instanceof FabricCharge)) {
			return null;
		}
		FabricCharge fabricCharge = (FabricCharge) getObjectAt(row);
		switch (col) {
		case 0:
			// Wraps the consumed value in an Integer, so the cell holds the type that
			// getColumnClass declares.
			return Integer.valueOf(fabricCharge.getConsumed());
		case 1:
			return fabricCharge.getCharge();
		case 2:
			return fabricCharge.getChargeDate();
		case 3:
			// Proxy lookup of the user name on each read, with no caching in this model.
			return ProxyAppServer.getInstance().getSysUserName(fabricCharge.getSystemUserID());
		case 4:
			return fabricCharge.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "consumed";
		case 1:
			return "charge";
		case 2:
			return "chargeDate";
		default:
			return null;
		}
	}
}
