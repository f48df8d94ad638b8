package obvatia.models.delivery;

import obvatia.bl.billing.SoilCountLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SoilCountLine rows: abused, circulating inventory, count abused, count clean
 * return, count converted, count customer, system user, timestamp.
 */
public class SoilCountLinesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAbused");
		case 1:
			return res.getString("colCirculatingInventory");
		case 2:
			return res.getString("colCountAbused");
		case 3:
			return res.getString("colCountCleanReturn");
		case 4:
			return res.getString("colCountConverted");
		case 5:
			return res.getString("colCountCustomer");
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
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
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
		if (!(getObjectAt(row) instanceof SoilCountLine)) {
			return null;
		}
		SoilCountLine soilCountLine = (SoilCountLine) getObjectAt(row);
		switch (col) {
		case 0:
			return soilCountLine.getAbused();
		case 1:
			return soilCountLine.getCirculatingInventory();
		case 2:
			return soilCountLine.getCountAbused();
		case 3:
			return soilCountLine.getCountCleanReturn();
		case 4:
			return soilCountLine.getCountConverted();
		case 5:
			return soilCountLine.getCountCustomer();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(soilCountLine.getSystemUserID());
		case 7:
			return soilCountLine.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "abused";
		case 1:
			return "circulatingInventory";
		case 2:
			return "countAbused";
		case 3:
			return "countCleanReturn";
		case 4:
			return "countConverted";
		case 5:
			return "countCustomer";
		default:
			return null;
		}
	}
}
