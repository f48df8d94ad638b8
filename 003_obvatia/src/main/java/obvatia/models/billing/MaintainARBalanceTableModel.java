/*
 * Turns a list of closed accounts-receivable periods into an eleven-column grid, reading each cell
 * through one getter of the ARBalance that the base model holds for the row. Column 9 is the
 * exception: it turns the stored system user ID into a name through the application server proxy.
 * Headings come from a resource bundle looked up by key, and getColumnClass gives each column's
 * value type. The column index is the shared contract, so getColumnCount, getColumnName,
 * getColumnClass and getValueAt must agree on every index, and a new column means changing all
 * four together.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARBalance;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ARBalance rows, the closed financial periods: end date, number of transactions,
 * then the amounts that MaintainARBalanceTable renders (the opening balance, the invoices, other
 * debits, payments and other credits of the period, its total and the closing balance), system
 * user, timestamp.
 */
public class MaintainARBalanceTableModel extends ABSPOTableModel {

	/**
	 * Source of the column headings; marked transient, so it is left out when the model is
	 * serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

	@Override
	public int getColumnCount() {
		// Indexes 0 to 10, matching the cases of each switch below.
		return 11;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colEndDate");
		case 1:
			return res.getString("colNoOfTransactions");
		case 2:
			return res.getString("colOpeningBalance");
		case 3:
			return res.getString("colInvoicedAmount");
		case 4:
			return res.getString("colOtherDebitAmount");
		case 5:
			return res.getString("colPaymentAmount");
		case 6:
			return res.getString("colOtherCreditAmount");
		case 7:
			return res.getString("colPeriodAmount");
		case 8:
			return res.getString("colClosingBalance");
		case 9:
			return res.getString("colSystemUser");
		case 10:
			return res.getString("colTimestamp");
		default:
			// An index outside 0 to 10 gives an empty heading rather than an exception.
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Integer.class;
		case 2:
			return Double.class;
		case 3:
			return Double.class;
		case 4:
			return Double.class;
		case 5:
			return Double.class;
		case 6:
			return Double.class;
		case 7:
			return Double.class;
		case 8:
			return Double.class;
		case 9:
			return String.class;
		case 10:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A missing row object, or one that is not an ARBalance, gives an empty cell in every
		// column and never reaches the cast below.
		if (!(getObjectAt(row) instanceof ARBalance)) {
			return null;
		}
		ARBalance arBalance = (ARBalance) getObjectAt(row);
		switch (col) {
		case 0:
			return arBalance.getEndDate();
		case 1:
			return arBalance.getNoOfTransactions();
		case 2:
			return arBalance.getOpeningBalance();
		case 3:
			return arBalance.getInvoicedAmount();
		case 4:
			return arBalance.getOtherDebitAmount();
		case 5:
			return arBalance.getPaymentAmount();
		case 6:
			return arBalance.getOtherCreditAmount();
		case 7:
			return arBalance.getPeriodAmount();
		case 8:
			return arBalance.getClosingBalance();
		case 9:
			// The row stores only the user ID, so the name is fetched from the proxy singleton on
			// each call.
			return ProxyAppServer.getInstance().getSysUserName(arBalance.getSystemUserID());
		case 10:
			return arBalance.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the end date names a property of the row object; every other column returns null.
		switch (col) {
		case 0:
			return "endDate";
		default:
			return null;
		}
	}
}
