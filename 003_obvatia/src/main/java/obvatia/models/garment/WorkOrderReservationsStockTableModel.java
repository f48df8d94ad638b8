package obvatia.models.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of WorkOrder rows: activate replacement flag, active pick list numbers, added to
 * item picking pool, approval timestamp, approval user name, availability, system user, timestamp.
 */
public class WorkOrderReservationsStockTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActivateReplacementFlag");
		case 1:
			return res.getString("colActivePickListNumbers");
		case 2:
			return res.getString("colAddedToItemPickingPool");
		case 3:
			return res.getString("colApprovalTimestamp");
		case 4:
			return res.getString("colApprovalUserName");
		case 5:
			return res.getString("colAvailability");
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
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return Date.class;
		case 4:
			return String.class;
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
		if (!(getObjectAt(row) instanceof WorkOrder)) {
			return null;
		}
		WorkOrder workOrder = (WorkOrder) getObjectAt(row);
		switch (col) {
		case 0:
			return workOrder.getActivateReplacementFlag();
		case 1:
			return workOrder.getActivePickListNumbers();
		case 2:
			return workOrder.getAddedToItemPickingPool();
		case 3:
			return workOrder.getApprovalTimestamp();
		case 4:
			return workOrder.getApprovalUser() == null ? null : workOrder.getApprovalUser().getName();
		case 5:
			return workOrder.getAvailability();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(workOrder.getSystemUserID());
		case 7:
			return workOrder.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "activateReplacementFlag";
		case 1:
			return "activePickListNumbers";
		case 2:
			return "addedToItemPickingPool";
		case 3:
			return "approvalTimestamp";
		case 4:
			return "approvalUser.name";
		case 5:
			return "availability";
		default:
			return null;
		}
	}
}
