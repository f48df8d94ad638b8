package obvatia.models.customer;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerInvoiceAppendix rows: the appendix definition's type and report name (as the appendix
 * definition combo shows a definition), system user, timestamp.
 */
public class CustomerInvoiceAppendixTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
	private transient ABSResourceBundle resAppendix = ABSResourceBundle.getBundle("InvoiceAppendix_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return resAppendix.getString("colAppendixType");
		case 1:
			return resAppendix.getString("colReportName");
		case 2:
			return res.getString("colSystemUser");
		case 3:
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
		case 3:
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
		InvoiceAppendixDefinition definition = customerInvoiceAppendix.getInvoiceAppendixDefinition();
		switch (col) {
		case 0:
			return definition == null ? null : Integer.valueOf(definition.getInvoiceAppendixType());
		case 1:
			return definition == null ? null : definition.getReportName();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(customerInvoiceAppendix.getSystemUserID());
		case 3:
			return customerInvoiceAppendix.getTimestamp();
		default:
			return null;
		}
	}
}
