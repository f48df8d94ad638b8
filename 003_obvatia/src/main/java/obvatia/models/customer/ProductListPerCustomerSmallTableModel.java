/*
 * Lists ProductListPerCustomer rows in a seven-column grid: the processing business unit's code,
 * the pre-wash, return-to-stock and sales allowances, the billing method, the system user's name
 * and the timestamp, with headers from the MakeUniqueCustomerOwnedItems_Res bundle. Values are
 * read straight from each row, and only the business unit is dereferenced, giving null when it is
 * absent. getIndexOf exposes the inherited row lookup by ID so that callers can find a record in
 * the grid.
 */
package obvatia.models.customer;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductListPerCustomer rows: processing bu code, allow pre wash, allow return to
 * stock, allow sales, billing method, system user, timestamp.
 */
public class ProductListPerCustomerSmallTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MakeUniqueCustomerOwnedItems_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProcessingBUCode");
		case 1:
			return res.getString("colAllowPreWash");
		case 2:
			return res.getString("colAllowReturnToStock");
		case 3:
			return res.getString("colAllowSales");
		case 4:
			return res.getString("colBillingMethod");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The three allowance columns and the billing method are typed Integer, not Boolean.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductListPerCustomer)) {
			return null;
		}
		ProductListPerCustomer productListPerCustomer = (ProductListPerCustomer) getObjectAt(row);
		switch (col) {
		case 0:
			// A line without a processing business unit shows an empty cell instead of failing.
			return productListPerCustomer.getProcessingBU() == null
					? null : productListPerCustomer.getProcessingBU().getCode();
		case 1:
			return productListPerCustomer.getAllowPreWash();
		case 2:
			return productListPerCustomer.getAllowReturnToStock();
		case 3:
			return productListPerCustomer.getAllowSales();
		case 4:
			return productListPerCustomer.getBillingMethod();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(productListPerCustomer.getSystemUserID());
		case 6:
			return productListPerCustomer.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "processingBU.code";
		case 1:
			return "allowPreWash";
		case 2:
			return "allowReturnToStock";
		case 3:
			return "allowSales";
		case 4:
			return "billingMethod";
		default:
			return null;
		}
	}

	/**
	 * @return the row of the record with the ID; -1 when it is not in the table
	 */
	public int getIndexOf(long id) {
		// Public name for the inherited getRowIndex lookup by record ID.
		return getRowIndex(id);
	}
}
