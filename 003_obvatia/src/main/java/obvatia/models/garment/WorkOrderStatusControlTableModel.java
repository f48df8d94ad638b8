package obvatia.models.garment;

import obvatia.swing.JABSTablePanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.util.Date;

/**
 * Table model of the WorkOrder rows of the work order status control and the work order approval: work order number,
 * status code (the status control's renderer shows its description), customer number and name, origin, sub type,
 * needed, request and entry date, processing stock room code, order priority sequence and code, ordered, priority
 * colour, work order printed, pick list printed, business unit code, remark, reference number, work order picked,
 * driver sales, direct invoice, blocked for invoicing, customer owned, completion date, approval timestamp, stop number,
 * discount percentage, availability, system user, expected complete date; then the active pick list numbers (45), the
 * wearer's number and name (64, 65), the history pick list numbers (106) and deliver from (123). The columns between
 * those are none.
 */
public class WorkOrderStatusControlTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");

	@Override
	public int getColumnCount() {
		return 124;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col <= 30 || col == 45 || col == 64 || col == 65 || col == 106 || col == 123;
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
		case 14:
			return res.getString("colWorkOrderPrinted");
		case 15:
			return res.getString("colPickListPrinted");
		case 16:
			return res.getString("colBusinessUnitCode");
		case 17:
			return res.getString("colRemark");
		case 18:
			return res.getString("colReferenceNumber");
		case 19:
			return res.getString("colWorkOrderPicked");
		case 20:
			return res.getString("colDriverSales");
		case 21:
			return res.getString("colDirectInvoice");
		case 22:
			return res.getString("colBlockedForInvoicing");
		case 23:
			return res.getString("colCustomerOwned");
		case 24:
			return res.getString("colCompletionDate");
		case 25:
			return res.getString("colApprovalTimestamp");
		case 26:
			return res.getString("colStopNumber");
		case 27:
			return res.getString("colDiscountPercentage");
		case 28:
			return res.getString("colAvailability");
		case 29:
			return res.getString("colSystemUser");
		case 30:
			return res.getString("colExpectedCompleteDate");
		case 45:
			return res.getString("colActivePickListNumbers");
		case 64:
			return res.getString("colWearerNumber");
		case 65:
			return res.getString("colWearerName");
		case 106:
			return res.getString("colHistoryPickListNumbers");
		case 123:
			return res.getString("colDeliverFrom");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 2:
		case 64:
		case 123:
			return Long.class;
		case 1:
		case 5:
		case 26:
		case 28:
			return Integer.class;
		case 4:
			return OriginRBBtnGroup.class;
		case 6:
		case 7:
		case 8:
		case 24:
		case 25:
		case 30:
			return Date.class;
		case 10:
			return Short.class;
		case 12:
		case 14:
		case 15:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			return Boolean.class;
		case 13:
			return Color.class;
		case 27:
			return Double.class;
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
		case 14:
			return workOrder.isWorkOrderPrinted();
		case 15:
			return workOrder.isPickListPrinted();
		case 16:
			return workOrder.getBusinessUnit() == null ? null : workOrder.getBusinessUnit().getCode();
		case 17:
			return workOrder.getRemark();
		case 18:
			return workOrder.getReferenceNumber();
		case 19:
			return workOrder.isWorkOrderPicked();
		case 20:
			return workOrder.isDriverSales();
		case 21:
			return workOrder.isDirectInvoice();
		case 22:
			return workOrder.isBlockedForInvoicing();
		case 23:
			return workOrder.isCustomerOwned();
		case 24:
			return workOrder.getCompletionDate();
		case 25:
			return workOrder.getApprovalTimestamp();
		case 26:
			return workOrder.getStopNumber();
		case 27:
			return workOrder.getDiscountPercentage();
		case 28:
			return workOrder.getAvailability();
		case 29:
			return ProxyAppServer.getInstance().getSysUserName(workOrder.getSystemUserID());
		case 30:
			return workOrder.getExpectedCompleteDate();
		case 45:
			return workOrder.getActivePickListNumbers();
		case 64:
			return wearer(workOrder) == null ? null : wearer(workOrder).getWearerNumber();
		case 65:
			return wearer(workOrder) == null ? null : wearer(workOrder).getFullName();
		case 106:
			return workOrder.getHistoryPickListNumbers();
		case 123:
			return workOrder.getDeliverFrom();
		default:
			return null;
		}
	}

	/** @return the wearer of the work order as the server hands it with the grid's row, null for none */
	private static Wearer wearer(WorkOrder workOrder) {
		return workOrder.getDTOWearerEmployment() == null ? null : workOrder.getDTOWearerEmployment().getDTOWearer();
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
		case 17:
			return "remark";
		case 18:
			return "referenceNumber";
		case 24:
			return "completionDate";
		case 30:
			return "expectedCompleteDate";
		default:
			return null;
		}
	}

	/** the tab of the work order status control the table stands on (0 for a table outside it) */
	private final int tabNo;
	/** the table panel that shows this model */
	private JABSTablePanel parent;

	public WorkOrderStatusControlTableModel(int tabNo) {
		this.tabNo = tabNo;
	}

	public int getTabNo() {
		return tabNo;
	}

	public void setParent(JABSTablePanel parent) {
		this.parent = parent;
	}

	/** Work order origin codes 1 to 9 (6 is a sales note), each shown with its label. */
	public static class OriginRBBtnGroup extends ABSRBBtnGroupModel {
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");

		public OriginRBBtnGroup() {
			optionValues = new int[9];
			optionText = new String[9];
			for (int i = 0; i < 9; i++) {
				optionValues[i] = i + 1;
				optionText[i] = res.getString("rbOrigin_" + (i + 1));
			}
		}
	}
}
