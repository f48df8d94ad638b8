package obvatia.models.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.util.Date;

/**
 * Table model of the WorkOrder rows of the mounting order status control, at the indexes of the work order status
 * control (WorkOrderStatusControlTableModel), as the status control's grids show them: work order number, status code,
 * customer number and name, origin, sub type, needed, request and entry date, processing stock room code, order
 * priority sequence and code, ordered, priority colour; availability at 23 for its renderer. The columns between those
 * are none.
 */
public class MountingOrderStatusControlTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");

	/** the tab of the status control form (JMountingOrderStatusControl.TABLE_IDX_*) the rows belong to */
	private final int tableIdx;

	public MountingOrderStatusControlTableModel(int tableIdx) {
		this.tableIdx = tableIdx;
	}

	public int getTableIdx() {
		return tableIdx;
	}

	@Override
	public int getColumnCount() {
		return 24;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colWorkOrderNumber");
		case 1:
			return res.getString("colStatus");
		case 2:
			return res.getString("colCustomerNumber");
		case 3:
			return res.getString("colCustomerName");
		case 4:
			return res.getString("colOrigin");
		case 5:
			return res.getString("colSubType");
		case 6:
			return res.getString("colNeededDate");
		case 7:
			return res.getString("colRequestDate");
		case 8:
			return res.getString("colEntryDate");
		case 9:
			return res.getString("colProcessingStockRoomCode");
		case 10:
			return res.getString("colPriority");
		case 11:
			return res.getString("colPriorityCode");
		case 12:
			return res.getString("colOrdered");
		case 13:
			return res.getString("colPriorityColor");
		case 23:
			return res.getString("colAvailability");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 2:
			return Long.class;
		case 1:
		case 4:
		case 5:
		case 23:
			return Integer.class;
		case 6:
		case 7:
		case 8:
			return Date.class;
		case 10:
			return Short.class;
		case 12:
			return Boolean.class;
		case 13:
			return Color.class;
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
			return workOrder.getWorkOrderNumber();
		case 1:
			return workOrder.getStatus() == null || workOrder.getStatus().getCode() == null
					? null : Integer.valueOf(workOrder.getStatus().getCode());
		case 2:
			return workOrder.getCustomer() == null ? null : workOrder.getCustomer().getNumber();
		case 3:
			return workOrder.getCustomer() == null ? null : workOrder.getCustomer().getName();
		case 4:
			return workOrder.getOrigin();
		case 5:
			return workOrder.getSubType();
		case 6:
			return workOrder.getNeededDate();
		case 7:
			return workOrder.getRequestDate();
		case 8:
			return workOrder.getEntryDate();
		case 9:
			return workOrder.getProcessingStockRoom() == null
					? null : workOrder.getProcessingStockRoom().getCode();
		case 10:
			return workOrder.getOrderPriority() == null ? null : workOrder.getOrderPriority().getSequenceNumber();
		case 11:
			return workOrder.getOrderPriority() == null ? null : workOrder.getOrderPriority().getPriorityCode();
		case 12:
			return workOrder.isOrdered();
		case 13:
			return workOrder.getOrderPriority() == null
					? null : ABSUtil.getColorFromHexaValue(workOrder.getOrderPriority().getPriorityColor());
		case 23:
			return workOrder.getAvailability();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "workOrderNumber";
		case 4:
			return "origin";
		case 5:
			return "subType";
		case 6:
			return "neededDate";
		case 7:
			return "requestDate";
		case 8:
			return "entryDate";
		default:
			return null;
		}
	}
}
