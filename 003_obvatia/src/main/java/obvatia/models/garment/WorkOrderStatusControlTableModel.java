package obvatia.models.garment;

import obvatia.swing.JABSTablePanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of WorkOrder rows: origin, processing stock room code, deliver from, driver sales,
 * status code, sub type, blocked, ordered, exist purchase order, distribution point description,
 * dto distribution point description, needed date, work order number, work order printed, pick
 * list printed, allow phased delivery, added to item picking pool, labels printed, customer name,
 * emblem pick list printed, work order picked, dto reason code, dto status code, active pick list
 * numbers, history pick list numbers, exported, recalculate reservations, activate replacement
 * flag, approval timestamp, system user, timestamp.
 */
public class WorkOrderStatusControlTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");

	@Override
	public int getColumnCount() {
		return 31;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colOrigin");
		case 1:
			return res.getString("colProcessingStockRoomCode");
		case 2:
			return res.getString("colDeliverFrom");
		case 3:
			return res.getString("colDriverSales");
		case 4:
			return res.getString("colStatusCode");
		case 5:
			return res.getString("colSubType");
		case 6:
			return res.getString("colBlocked");
		case 7:
			return res.getString("colOrdered");
		case 8:
			return res.getString("colExistPurchaseOrder");
		case 9:
			return res.getString("colDistributionPointDescription");
		case 10:
			return res.getString("colDTODistributionPointDescription");
		case 11:
			return res.getString("colNeededDate");
		case 12:
			return res.getString("colWorkOrderNumber");
		case 13:
			return res.getString("colWorkOrderPrinted");
		case 14:
			return res.getString("colPickListPrinted");
		case 15:
			return res.getString("colAllowPhasedDelivery");
		case 16:
			return res.getString("colAddedToItemPickingPool");
		case 17:
			return res.getString("colLabelsPrinted");
		case 18:
			return res.getString("colCustomerName");
		case 19:
			return res.getString("colEmblemPickListPrinted");
		case 20:
			return res.getString("colWorkOrderPicked");
		case 21:
			return res.getString("colDTOReasonCode");
		case 22:
			return res.getString("colDTOStatusCode");
		case 23:
			return res.getString("colActivePickListNumbers");
		case 24:
			return res.getString("colHistoryPickListNumbers");
		case 25:
			return res.getString("colExported");
		case 26:
			return res.getString("colRecalculateReservations");
		case 27:
			return res.getString("colActivateReplacementFlag");
		case 28:
			return res.getString("colApprovalTimestamp");
		case 29:
			return res.getString("colSystemUser");
		case 30:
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
			return Long.class;
		case 3:
			return Boolean.class;
		case 4:
			return String.class;
		case 5:
			return Integer.class;
		case 6:
			return Boolean.class;
		case 7:
			return Boolean.class;
		case 8:
			return Boolean.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return Date.class;
		case 12:
			return Long.class;
		case 13:
			return Boolean.class;
		case 14:
			return Boolean.class;
		case 15:
			return Boolean.class;
		case 16:
			return Integer.class;
		case 17:
			return Boolean.class;
		case 18:
			return String.class;
		case 19:
			return Boolean.class;
		case 20:
			return Boolean.class;
		case 21:
			return String.class;
		case 22:
			return String.class;
		case 23:
			return String.class;
		case 24:
			return String.class;
		case 25:
			return Boolean.class;
		case 26:
			return Boolean.class;
		case 27:
			return Integer.class;
		case 28:
			return Date.class;
		case 29:
			return String.class;
		case 30:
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
			return workOrder.getOrigin();
		case 1:
			return workOrder.getProcessingStockRoom() == null
					? null : workOrder.getProcessingStockRoom().getCode();
		case 2:
			return workOrder.getDeliverFrom();
		case 3:
			return workOrder.isDriverSales();
		case 4:
			return workOrder.getStatus() == null ? null : workOrder.getStatus().getCode();
		case 5:
			return workOrder.getSubType();
		case 6:
			return workOrder.isBlocked();
		case 7:
			return workOrder.isOrdered();
		case 8:
			return workOrder.isExistPurchaseOrder();
		case 9:
			return workOrder.getDistributionPoint() == null
					? null : workOrder.getDistributionPoint().getDescription();
		case 10:
			return workOrder.getDTODistributionPoint() == null
					? null : workOrder.getDTODistributionPoint().getDescription();
		case 11:
			return workOrder.getNeededDate();
		case 12:
			return workOrder.getWorkOrderNumber();
		case 13:
			return workOrder.isWorkOrderPrinted();
		case 14:
			return workOrder.isPickListPrinted();
		case 15:
			return workOrder.isAllowPhasedDelivery();
		case 16:
			return workOrder.getAddedToItemPickingPool();
		case 17:
			return workOrder.isLabelsPrinted();
		case 18:
			return workOrder.getCustomer() == null ? null : workOrder.getCustomer().getName();
		case 19:
			return workOrder.isEmblemPickListPrinted();
		case 20:
			return workOrder.isWorkOrderPicked();
		case 21:
			return workOrder.getDTOReasonCode() == null ? null : workOrder.getDTOReasonCode().getCode();
		case 22:
			return workOrder.getDTOStatus() == null ? null : workOrder.getDTOStatus().getCode();
		case 23:
			return workOrder.getActivePickListNumbers();
		case 24:
			return workOrder.getHistoryPickListNumbers();
		case 25:
			return workOrder.isExported();
		case 26:
			return workOrder.isRecalculateReservations();
		case 27:
			return workOrder.getActivateReplacementFlag();
		case 28:
			return workOrder.getApprovalTimestamp();
		case 29:
			return ProxyAppServer.getInstance().getSysUserName(workOrder.getSystemUserID());
		case 30:
			return workOrder.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "origin";
		case 1:
			return "processingStockRoom.code";
		case 2:
			return "deliverFrom";
		case 3:
			return "driverSales";
		case 4:
			return "status.code";
		case 5:
			return "subType";
		case 6:
			return "blocked";
		case 7:
			return "ordered";
		case 8:
			return "existPurchaseOrder";
		case 9:
			return "distributionPoint.description";
		case 10:
			return "dTODistributionPoint.description";
		case 11:
			return "neededDate";
		case 12:
			return "workOrderNumber";
		case 13:
			return "workOrderPrinted";
		case 14:
			return "pickListPrinted";
		case 15:
			return "allowPhasedDelivery";
		case 16:
			return "addedToItemPickingPool";
		case 17:
			return "labelsPrinted";
		case 18:
			return "customer.name";
		case 19:
			return "emblemPickListPrinted";
		case 20:
			return "workOrderPicked";
		case 21:
			return "dTOReasonCode";
		case 22:
			return "dTOStatus.code";
		case 23:
			return "activePickListNumbers";
		case 24:
			return "historyPickListNumbers";
		case 25:
			return "exported";
		case 26:
			return "recalculateReservations";
		case 27:
			return "activateReplacementFlag";
		case 28:
			return "approvalTimestamp";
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
