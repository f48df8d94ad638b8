/*
 * Maps three column indexes over inherited UniqueItemsPerSterilizationRun rows. Index 0 shows the
 * code of the row's product, or null when it has none; index 1 is the system user name resolved
 * through ProxyAppServer from the stored id; index 2 is the timestamp. Header keys come from
 * SterilizationRunStatusControl_Res. Only index 0 has a property path, product.code. Indexes past
 * 2 fall to an empty name, String class and null value.
 */
package obvatia.models.ors;

import obvatia.bl.ors.UniqueItemsPerSterilizationRun;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of UniqueItemsPerSterilizationRun rows: product code, system user, timestamp.
 */
public class CleanRoomUniqueItemsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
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
		switch (col) {
		case 0:
			return String.class;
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
		// instanceof also rejects null, so an empty row shows null in all three columns.
		if (!(getObjectAt(row) instanceof UniqueItemsPerSterilizationRun)) {
			return null;
		}
		UniqueItemsPerSterilizationRun uniqueItemsPerSterilizationRun = (UniqueItemsPerSterilizationRun) getObjectAt(row);
		switch (col) {
		case 0:
			return uniqueItemsPerSterilizationRun.getProduct() == null
					? null : uniqueItemsPerSterilizationRun.getProduct().getCode();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(uniqueItemsPerSterilizationRun.getSystemUserID());
		case 2:
			return uniqueItemsPerSterilizationRun.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "product.code";
		default:
			return null;
		}
	}
}
