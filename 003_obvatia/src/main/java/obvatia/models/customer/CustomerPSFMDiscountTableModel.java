package obvatia.models.customer;

import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of CustomerWashDiscount rows: creation timestamp, creation user id, discount,
 * general discount list code, priority, ratification start date, system user, timestamp; all of
 * them or only the active ones.
 */
public class CustomerPSFMDiscountTableModel extends ABSPOActiveChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 8;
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
			return res.getString("colGeneralDiscountListCode");
		case 4:
			return res.getString("colPriority");
		case 5:
			return res.getString("colRatificationStartDate");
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
			return Timestamp.class;
		case 1:
			return Long.class;
		case 2:
			return Double.class;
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
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerWashDiscount)) {
			return null;
		}
		CustomerWashDiscount customerWashDiscount = (CustomerWashDiscount) getObjectAt(row);
		switch (col) {
		case 0:
			return customerWashDiscount.getCreationTimestamp();
		case 1:
			return customerWashDiscount.getCreationUserID();
		case 2:
			return customerWashDiscount.getDiscount();
		case 3:
			return customerWashDiscount.getGeneralDiscountList() == null
					? null : customerWashDiscount.getGeneralDiscountList().getCode();
		case 4:
			return customerWashDiscount.getPriority();
		case 5:
			return customerWashDiscount.getRatificationStartDate();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(customerWashDiscount.getSystemUserID());
		case 7:
			return customerWashDiscount.getTimestamp();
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
		case 3:
			return "generalDiscountList.code";
		case 4:
			return "priority";
		case 5:
			return "ratificationStartDate";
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
