package obvatia.models.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of WorkOrder rows: activate replacement flag, active pick list numbers, added to
 * item picking pool, approval timestamp, approval user name, availability, axapta vko nr, business
 * unit code, completion date, confirmation date, confirmed delivery date dummy, customer name, dto
 * distribution point description, dto reason code, dto status code, debtor name, deliver from,
 * delivery point link code, delivery terms code, department description, discount percentage,
 * distribution point description, system user, timestamp.
 */
public class MountingOrderStatusControlTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");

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
			return res.getString("colAxaptaVKONr");
		case 7:
			return res.getString("colBusinessUnitCode");
		case 8:
			return res.getString("colCompletionDate");
		case 9:
			return res.getString("colConfirmationDate");
		case 10:
			return res.getString("colConfirmedDeliveryDateDummy");
		case 11:
			return res.getString("colCustomerName");
		case 12:
			return res.getString("colDTODistributionPointDescription");
		case 13:
			return res.getString("colDTOReasonCode");
		case 14:
			return res.getString("colDTOStatusCode");
		case 15:
			return res.getString("colDebtorName");
		case 16:
			return res.getString("colDeliverFrom");
		case 17:
			return res.getString("colDeliveryPointLinkCode");
		case 18:
			return res.getString("colDeliveryTermsCode");
		case 19:
			return res.getString("colDepartmentDescription");
		case 20:
			return res.getString("colDiscountPercentage");
		case 21:
			return res.getString("colDistributionPointDescription");
		case 22:
			return res.getString("colSystemUser");
		case 23:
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
			return String.class;
		case 8:
			return Date.class;
		case 9:
			return Date.class;
		case 10:
			return Date.class;
		case 11:
			return String.class;
		case 12:
			return String.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return String.class;
		case 16:
			return Long.class;
		case 17:
			return String.class;
		case 18:
			return String.class;
		case 19:
			return String.class;
		case 20:
			return Double.class;
		case 21:
			return String.class;
		case 22:
			return String.class;
		case 23:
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
			return workOrder.getAxaptaVKONr();
		case 7:
			return workOrder.getBusinessUnit() == null ? null : workOrder.getBusinessUnit().getCode();
		case 8:
			return workOrder.getCompletionDate();
		case 9:
			return workOrder.getConfirmationDate();
		case 10:
			return workOrder.getConfirmedDeliveryDateDummy();
		case 11:
			return workOrder.getCustomer() == null ? null : workOrder.getCustomer().getName();
		case 12:
			return workOrder.getDTODistributionPoint() == null
					? null : workOrder.getDTODistributionPoint().getDescription();
		case 13:
			return workOrder.getDTOReasonCode() == null ? null : workOrder.getDTOReasonCode().getCode();
		case 14:
			return workOrder.getDTOStatus() == null ? null : workOrder.getDTOStatus().getCode();
		case 15:
			return workOrder.getDebtor() == null ? null : workOrder.getDebtor().getName();
		case 16:
			return workOrder.getDeliverFrom();
		case 17:
			return workOrder.getDeliveryPointLink() == null
					? null : workOrder.getDeliveryPointLink().getCode();
		case 18:
			return workOrder.getDeliveryTerms() == null ? null : workOrder.getDeliveryTerms().getCode();
		case 19:
			return workOrder.getDepartment() == null ? null : workOrder.getDepartment().getDescription();
		case 20:
			return workOrder.getDiscountPercentage();
		case 21:
			return workOrder.getDistributionPoint() == null
					? null : workOrder.getDistributionPoint().getDescription();
		case 22:
			return ProxyAppServer.getInstance().getSysUserName(workOrder.getSystemUserID());
		case 23:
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
		case 6:
			return "axaptaVKONr";
		case 7:
			return "businessUnit.code";
		case 8:
			return "completionDate";
		case 9:
			return "confirmationDate";
		case 10:
			return "confirmedDeliveryDateDummy";
		case 11:
			return "customer.name";
		case 12:
			return "dTODistributionPoint.description";
		case 13:
			return "dTOReasonCode";
		case 14:
			return "dTOStatus.code";
		case 15:
			return "debtor.name";
		case 16:
			return "deliverFrom";
		case 17:
			return "deliveryPointLink.code";
		case 18:
			return "deliveryTerms.code";
		case 19:
			return "department.description";
		case 20:
			return "discountPercentage";
		case 21:
			return "distributionPoint.description";
		default:
			return null;
		}
	}
}
