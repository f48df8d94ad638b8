package obvatia.models.customer;

import obvatia.bl.customer.StandardDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of StandardDelivery rows: allow recalc planned data, combined transportation nr,
 * consumption days, distribution point description, last packing date, linen reduction, system
 * user, timestamp.
 */
public class StandardDeliveryHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAllowRecalcPlannedData");
		case 1:
			return res.getString("colCombinedTransportationNr");
		case 2:
			return res.getString("colConsumptionDays");
		case 3:
			return res.getString("colDistributionPointDescription");
		case 4:
			return res.getString("colLastPackingDate");
		case 5:
			return res.getString("colLinenReduction");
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
			return String.class;
		case 4:
			return Date.class;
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
		if (!(getObjectAt(row) instanceof StandardDelivery)) {
			return null;
		}
		StandardDelivery standardDelivery = (StandardDelivery) getObjectAt(row);
		switch (col) {
		case 0:
			return standardDelivery.getAllowRecalcPlannedData();
		case 1:
			return standardDelivery.getCombinedTransportationNr();
		case 2:
			return standardDelivery.getConsumptionDays();
		case 3:
			return standardDelivery.getDistributionPoint() == null
					? null : standardDelivery.getDistributionPoint().getDescription();
		case 4:
			return standardDelivery.getLastPackingDate();
		case 5:
			return standardDelivery.getLinenReduction();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(standardDelivery.getSystemUserID());
		case 7:
			return standardDelivery.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "allowRecalcPlannedData";
		case 1:
			return "combinedTransportationNr";
		case 2:
			return "consumptionDays";
		case 3:
			return "distributionPoint.description";
		case 4:
			return "lastPackingDate";
		case 5:
			return "linenReduction";
		default:
			return null;
		}
	}
}
