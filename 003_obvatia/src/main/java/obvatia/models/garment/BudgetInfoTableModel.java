/*
 * Presents WearerBudgetTransaction objects in ten columns with BudgetInfo_Res headers. It covers
 * the budget and reserved figures with their adjustments, the product code, dates, user, work
 * order number and origin. The product code is read through the linked product, and the user name
 * through the ProxyAppServer singleton on each read. The other cells come straight from the
 * transaction's getters.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of WearerBudgetTransaction rows: actual budget, actual reserved, budget adjustment,
 * product code, reserved adjustment, transaction date, system user, timestamp, work order number,
 * origin.
 */
public class BudgetInfoTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BudgetInfo_Res");

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActualBudget");
		case 1:
			return res.getString("colActualReserved");
		case 2:
			return res.getString("colBudgetAdjustment");
		case 3:
			return res.getString("colProductCode");
		case 4:
			return res.getString("colReservedAdjustment");
		case 5:
			return res.getString("colTransactionDate");
		case 6:
			return res.getString("colSystemUser");
		case 7:
			return res.getString("colTimestamp");
		case 8:
			return res.getString("colWorkOrderNumber");
		case 9:
			return res.getString("colOrigin");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Budget and reserved figures, their adjustments and origin are Integer. The work order
		// number is Long, the transaction date Date and the timestamp Timestamp.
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
			return Integer.class;
		case 5:
			return Date.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		case 8:
			return Long.class;
		case 9:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not WearerBudgetTransaction objects, null included, show empty cells.
		if (!(getObjectAt(row) instanceof WearerBudgetTransaction)) {
			return null;
		}
		WearerBudgetTransaction wearerBudgetTransaction = (WearerBudgetTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			return wearerBudgetTransaction.getActualBudget();
		case 1:
			return wearerBudgetTransaction.getActualReserved();
		case 2:
			return wearerBudgetTransaction.getBudgetAdjustment();
		case 3:
			// A transaction with no product shows an empty product code.
			return wearerBudgetTransaction.getProduct() == null
					? null : wearerBudgetTransaction.getProduct().getCode();
		case 4:
			return wearerBudgetTransaction.getReservedAdjustment();
		case 5:
			return wearerBudgetTransaction.getTransactionDate();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(wearerBudgetTransaction.getSystemUserID());
		case 7:
			return wearerBudgetTransaction.getTimestamp();
		case 8:
			return wearerBudgetTransaction.getWorkWorderNumber();
		case 9:
			// The origin is boxed with Integer.valueOf to match the Integer column class.
			return Integer.valueOf(wearerBudgetTransaction.getOrigin());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Properties cover columns 0 to 5, with "product.code" following the linked product. User,
		// timestamp, work order number and origin return null.
		switch (col) {
		case 0:
			return "actualBudget";
		case 1:
			return "actualReserved";
		case 2:
			return "budgetAdjustment";
		case 3:
			return "product.code";
		case 4:
			return "reservedAdjustment";
		case 5:
			return "transactionDate";
		default:
			return null;
		}
	}
}
