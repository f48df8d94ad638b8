package obvatia.models.billing;

import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of RouteAssistantTransaction rows: transaction type, status (which the table renders
 * as its option text), product code, finishing
 * method code, size definition code, business unit code, circ quantity, customer link name, date
 * active, new stop number, temp del stop end date, temp del stop start date, temp del stop rent,
 * system user, timestamp.
 */
public class RouteAssistantTransactionTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");

	@Override
	public int getColumnCount() {
		return 15;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTransactionType");
		case 1:
			return res.getString("colStatus");
		case 2:
			return res.getString("colProductCode");
		case 3:
			return res.getString("colFinishingMethodCode");
		case 4:
			return res.getString("colSizeDefinitionCode");
		case 5:
			return res.getString("colBusinessUnitCode");
		case 6:
			return res.getString("colCircQuantity");
		case 7:
			return res.getString("colCustomerLinkName");
		case 8:
			return res.getString("colDateActive");
		case 9:
			return res.getString("colNewStopNumber");
		case 10:
			return res.getString("colTempDelStopEndDate");
		case 11:
			return res.getString("colTempDelStopStartDate");
		case 12:
			return res.getString("colTempDelStopRent");
		case 13:
			return res.getString("colSystemUser");
		case 14:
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
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return String.class;
		case 8:
			return Date.class;
		case 9:
			return Integer.class;
		case 10:
			return Date.class;
		case 11:
			return Date.class;
		case 12:
			return Boolean.class;
		case 13:
			return String.class;
		case 14:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof RouteAssistantTransaction)) {
			return null;
		}
		RouteAssistantTransaction routeAssistantTransaction = (RouteAssistantTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			return routeAssistantTransaction.getTransactionType();
		case 1:
			return routeAssistantTransaction.getStatus();
		case 2:
			return routeAssistantTransaction.getProduct() == null
					? null : routeAssistantTransaction.getProduct().getCode();
		case 3:
			return routeAssistantTransaction.getFinishingMethod() == null
					? null : routeAssistantTransaction.getFinishingMethod().getCode();
		case 4:
			return routeAssistantTransaction.getSizeDefinition() == null
					? null : routeAssistantTransaction.getSizeDefinition().getCode();
		case 5:
			return routeAssistantTransaction.getBusinessUnit() == null
					? null : routeAssistantTransaction.getBusinessUnit().getCode();
		case 6:
			return routeAssistantTransaction.getCircQuantity();
		case 7:
			return routeAssistantTransaction.getCustomerLink() == null
					? null : routeAssistantTransaction.getCustomerLink().getName();
		case 8:
			return routeAssistantTransaction.getDateActive();
		case 9:
			return routeAssistantTransaction.getNewStopNumber();
		case 10:
			return routeAssistantTransaction.getTempDelStopEndDate();
		case 11:
			return routeAssistantTransaction.getTempDelStopStartDate();
		case 12:
			return routeAssistantTransaction.isTempDelStopRent();
		case 13:
			return ProxyAppServer.getInstance().getSysUserName(routeAssistantTransaction.getSystemUserID());
		case 14:
			return routeAssistantTransaction.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "transactionType";
		case 1:
			return "status";
		case 2:
			return "product.code";
		case 3:
			return "finishingMethod.code";
		case 4:
			return "sizeDefinition.code";
		case 5:
			return "businessUnit.code";
		case 6:
			return "circQuantity";
		case 7:
			return "customerLink.name";
		case 8:
			return "dateActive";
		case 9:
			return "newStopNumber";
		case 10:
			return "tempDelStopEndDate";
		case 11:
			return "tempDelStopStartDate";
		case 12:
			return "tempDelStopRent";
		default:
			return null;
		}
	}

	/**
	 * Status of a route assistant transaction: 0 new, 1 for approval, 2 processed, 3 rejected, 4
	 * cancelled.
	 */
	public static class StatusRBBtnGroupModel extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");

		public StatusRBBtnGroupModel() {
			optionValues = new int[] { 0, 1, 2, 3, 4 };
			optionText = new String[] { res.getString("lblStatusNew"), res.getString("lblStatusForApproval"),
					res.getString("lblStatusProcessed"), res.getString("lblStatusRejected"), res.getString("lblStatusCancelled") };
		}
	}
}
