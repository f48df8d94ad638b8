package obvatia.models.delivery;

import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of UnrelatedLoan rows: billed for loss qty, corrected returned qty, customer name,
 * delivered qty, expected return date, packing note line id, system user, timestamp.
 */
public class UnrelatedLoanTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBilledForLossQty");
		case 1:
			return res.getString("colCorrectedReturnedQty");
		case 2:
			return res.getString("colCustomerName");
		case 3:
			return res.getString("colDeliveredQty");
		case 4:
			return res.getString("colExpectedReturnDate");
		case 5:
			return res.getString("colPackingNoteLineID");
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
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			return Date.class;
		case 5:
			return Long.class;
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
		if (!(getObjectAt(row) instanceof UnrelatedLoan)) {
			return null;
		}
		UnrelatedLoan unrelatedLoan = (UnrelatedLoan) getObjectAt(row);
		switch (col) {
		case 0:
			return unrelatedLoan.getBilledForLossQty();
		case 1:
			return unrelatedLoan.getCorrectedReturnedQty();
		case 2:
			return unrelatedLoan.getCustomer() == null ? null : unrelatedLoan.getCustomer().getName();
		case 3:
			return unrelatedLoan.getDeliveredQty();
		case 4:
			return unrelatedLoan.getExpectedReturnDate();
		case 5:
			return unrelatedLoan.getPackingNoteLineID();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(unrelatedLoan.getSystemUserID());
		case 7:
			return unrelatedLoan.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "billedForLossQty";
		case 1:
			return "correctedReturnedQty";
		case 2:
			return "customer.name";
		case 3:
			return "deliveredQty";
		case 4:
			return "expectedReturnDate";
		case 5:
			return "packingNoteLineID";
		default:
			return null;
		}
	}
}
