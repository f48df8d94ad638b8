package obvatia.models.customer;

import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerWeightDiscount rows: creation timestamp, creation user id, discount,
 * system user, timestamp; all of them or only the active ones.
 */
public class CustomerWeightDiscountTableModel extends ABSPOActiveChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCreationTimestamp");
		case 1:
			return res.getString("colCreationUserID");
		case 2:
			return res.getString("colDiscount");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Timestamp.class;
		case 1:
			return Long.class;
		case 2:
			return Double.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerWeightDiscount)) {
			return null;
		}
		CustomerWeightDiscount customerWeightDiscount = (CustomerWeightDiscount) getObjectAt(row);
		switch (col) {
		case 0:
			return customerWeightDiscount.getCreationTimestamp();
		case 1:
			return customerWeightDiscount.getCreationUserID();
		case 2:
			return customerWeightDiscount.getDiscount();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(customerWeightDiscount.getSystemUserID());
		case 4:
			return customerWeightDiscount.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "creationTimestamp";
		case 1:
			return "creationUserID";
		case 2:
			return "discount";
		default:
			return null;
		}
	}

	/**
	 * Marks the rows as saved: nothing is edited any more.
	 */
	public void resetAnythingEdited() {
		isAnythingEdited = false;
	}
}
