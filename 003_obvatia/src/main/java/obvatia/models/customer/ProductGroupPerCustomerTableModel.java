/*
 * Shows ProductGroupPerCustomer rows in six columns: the product group's code, the customer's
 * name, the invoice grouping and custom codes as stored, the system user's name and the timestamp.
 * Rows that are not ProductGroupPerCustomer objects give null in every cell, and a missing product
 * group or customer gives null only in its own column.
 */
package obvatia.models.customer;

import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductGroupPerCustomer rows: product group code, customer name, invoice grouping
 * code, custom code, system user, timestamp.
 */
public class ProductGroupPerCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductgroupPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductGroupCode");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colInvoiceGroupingCode");
		case 3:
			return res.getString("colCustomCode");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Every column except the timestamp is text, including the system user's name resolved
		// from an ID.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductGroupPerCustomer)) {
			return null;
		}
		ProductGroupPerCustomer productGroupPerCustomer = (ProductGroupPerCustomer) getObjectAt(row);
		switch (col) {
		case 0:
			return productGroupPerCustomer.getProductGroup() == null
					? null : productGroupPerCustomer.getProductGroup().getCode();
		case 1:
			return productGroupPerCustomer.getCustomer() == null
					? null : productGroupPerCustomer.getCustomer().getName();
		case 2:
			return productGroupPerCustomer.getInvoiceGroupingCode();
		case 3:
			return productGroupPerCustomer.getCustomCode();
		case 4:
			// Each call resolves the user name from the stored ID through the ProxyAppServer
			// singleton.
			return ProxyAppServer.getInstance().getSysUserName(productGroupPerCustomer.getSystemUserID());
		case 5:
			return productGroupPerCustomer.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "productGroup.code";
		case 1:
			return "customer.name";
		case 2:
			return "invoiceGroupingCode";
		case 3:
			return "customCode";
		default:
			return null;
		}
	}
}
