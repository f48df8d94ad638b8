package obvatia.models.customer;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerInvoiceAppendix rows: customer id, system user, timestamp.
 */
public class CustomerInvoiceAppendixTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerID");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		case 2:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerInvoiceAppendix)) {
			return null;
		}
		CustomerInvoiceAppendix customerInvoiceAppendix = (CustomerInvoiceAppendix) getObjectAt(row);
		switch (col) {
		case 0:
			return customerInvoiceAppendix.getCustomerID();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(customerInvoiceAppendix.getSystemUserID());
		case 2:
			return customerInvoiceAppendix.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customerID";
		default:
			return null;
		}
	}
}
