package obvatia.models.billing;

import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of RouteAssistantTransaction rows, at the model columns that
 * RouteAssistantTransactionListTable shows: transaction type, status (which the table renders as
 * its option text), circulation quantity (6) and date active (7), customer number (21) and name
 * (22), stop number (23), product (24) and size (25), which PDRouteAssistantTransaction fills; and
 * what else a transaction holds, for the grid's column choice: finishing method, business unit,
 * new stop number, the temporary delivery stop's start date, end date and rent, user and
 * timestamp. Indexes 12 to 20 hold nothing and are not offered to the user.
 */
public class RouteAssistantTransactionTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");

	@Override
	public int getColumnCount() {
		return 26;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTransactionType");
		case 1:
			return res.getString("colStatus");
		case 2:
			return res.getString("colFinishingMethodCode");
		case 3:
			return res.getString("colBusinessUnitCode");
		case 4:
			return res.getString("colNewStopNumber");
		case 5:
			return res.getString("colTempDelStopStartDate");
		case 6:
			return res.getString("colCircQuantity");
		case 7:
			return res.getString("colDateActive");
		case 8:
			return res.getString("colTempDelStopEndDate");
		case 9:
			return res.getString("colTempDelStopRent");
		case 10:
			return res.getString("colSystemUser");
		case 11:
			return res.getString("colTimestamp");
		case 21:
			return res.getString("lblCustNr");
		case 22:
			return res.getString("lblName");
		case 23:
			return res.getString("lblStopNr");
		case 24:
			return res.getString("colProductCode");
		case 25:
			return res.getString("colSizeDefinitionCode");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 1:
		case 4:
		case 6:
		case 23:
			return Integer.class;
		case 5:
		case 7:
		case 8:
			return Date.class;
		case 9:
			return Boolean.class;
		case 11:
			return Timestamp.class;
		case 21:
			return Long.class;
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
			return routeAssistantTransaction.getFinishingMethod() == null
					? null : routeAssistantTransaction.getFinishingMethod().getCode();
		case 3:
			return routeAssistantTransaction.getBusinessUnit() == null
					? null : routeAssistantTransaction.getBusinessUnit().getCode();
		case 4:
			return routeAssistantTransaction.getNewStopNumber();
		case 5:
			return routeAssistantTransaction.getTempDelStopStartDate();
		case 6:
			return routeAssistantTransaction.getCircQuantity();
		case 7:
			return routeAssistantTransaction.getDateActive();
		case 8:
			return routeAssistantTransaction.getTempDelStopEndDate();
		case 9:
			return routeAssistantTransaction.isTempDelStopRent();
		case 10:
			return ProxyAppServer.getInstance().getSysUserName(routeAssistantTransaction.getSystemUserID());
		case 11:
			return routeAssistantTransaction.getTimestamp();
		case 21:
			return routeAssistantTransaction.getCustomerLink() == null
					? null : routeAssistantTransaction.getCustomerLink().getNumber();
		case 22:
			return routeAssistantTransaction.getCustomerLink() == null
					? null : routeAssistantTransaction.getCustomerLink().getName();
		case 23:
			return routeAssistantTransaction.getStop() == null
					? null : routeAssistantTransaction.getStop().getStopNumber();
		case 24:
			return routeAssistantTransaction.getProduct() == null
					? null : routeAssistantTransaction.getProduct().getCode();
		case 25:
			return routeAssistantTransaction.getSizeDefinition() == null
					? null : routeAssistantTransaction.getSizeDefinition().getCode();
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
		case 4:
			return "newStopNumber";
		case 5:
			return "tempDelStopStartDate";
		case 6:
			return "circQuantity";
		case 7:
			return "dateActive";
		case 8:
			return "tempDelStopEndDate";
		case 9:
			return "tempDelStopRent";
		default:
			return null;
		}
	}

	/** the indexes without a column of their own are not offered in the grid's column choice */
	@Override
	public boolean isColumnSuposeToShow(int col) {
		return !getColumnName(col).isEmpty();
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
