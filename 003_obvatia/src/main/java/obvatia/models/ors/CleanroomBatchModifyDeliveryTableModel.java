/*
 * Maps six column indexes over inherited CleanroomBatchCustomer rows to
 * CleanRoomBatchStatusControl_Res header keys, classes, values and property paths. Columns 0 and 3
 * hand back the delivery date and required sterilization date as the row holds them, declared as
 * java.util.Date. Columns 1 and 2 show the description of the delivery route and of the
 * distribution point, null when that reference is null. Columns 4 and 5 give the system user name
 * and the timestamp. The two description columns carry dotted property paths, while 4 and 5 have
 * none.
 */
package obvatia.models.ors;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of CleanroomBatchCustomer rows: delivery date, delivery route description,
 * distribution point description, required sterilization date, system user, timestamp.
 */
public class CleanroomBatchModifyDeliveryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDeliveryDate");
		case 1:
			return res.getString("colDeliveryRouteDescription");
		case 2:
			return res.getString("colDistributionPointDescription");
		case 3:
			return res.getString("colRequiredSterilizationDate");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Date.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or non-CleanroomBatchCustomer row gives null in every column.
		if (!(getObjectAt(row) instanceof CleanroomBatchCustomer)) {
			return null;
		}
		CleanroomBatchCustomer cleanroomBatchCustomer = (CleanroomBatchCustomer) getObjectAt(row);
		switch (col) {
		case 0:
			return cleanroomBatchCustomer.getDeliveryDate();
		case 1:
			return cleanroomBatchCustomer.getDeliveryRoute() == null
					? null : cleanroomBatchCustomer.getDeliveryRoute().getDescription();
		case 2:
			return cleanroomBatchCustomer.getDistributionPoint() == null
					? null : cleanroomBatchCustomer.getDistributionPoint().getDescription();
		case 3:
			return cleanroomBatchCustomer.getRequiredSterilizationDate();
		case 4:
			// The stored user id becomes a display name through the ProxyAppServer singleton at
			// each read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(cleanroomBatchCustomer.getSystemUserID());
		case 5:
			return cleanroomBatchCustomer.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "deliveryDate";
		case 1:
			return "deliveryRoute.description";
		case 2:
			return "distributionPoint.description";
		case 3:
			return "requiredSterilizationDate";
		default:
			return null;
		}
	}
}
