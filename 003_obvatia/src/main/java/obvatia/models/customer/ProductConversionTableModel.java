/*
 * Maps ProductConversion rows to a seven-column grid: status, product category and customer
 * selection as integers, the customer's name, the destination emblem template's code, the system
 * user's name and the timestamp. Headers, values, classes and property paths all use the same
 * column indexes, so a new column needs a case in each method. The nested radio-button group
 * offers the three choices of whom a conversion is for.
 */
package obvatia.models.customer;

import obvatia.bl.customer.ProductConversion;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductConversion rows: status, product category, customer name, customer
 * selection, destination emblem template code, system user, timestamp.
 */
public class ProductConversionTableModel extends ABSPOTableModel {

	/**
	 * Loaded once per model instance; transient keeps the bundle out of the serialized form.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerProductConversion_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStatus");
		case 1:
			return res.getString("colProductCategory");
		case 2:
			return res.getString("colCustomerName");
		case 3:
			return res.getString("colCustomerSelection");
		case 4:
			return res.getString("colDestinationEmblemTemplateCode");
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
			return String.class;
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
		if (!(getObjectAt(row) instanceof ProductConversion)) {
			return null;
		}
		ProductConversion productConversion = (ProductConversion) getObjectAt(row);
		switch (col) {
		case 0:
			return productConversion.getStatus();
		case 1:
			return productConversion.getProductCategory();
		case 2:
			// Customer name and emblem template code give null when the referenced object is
			// absent, so an unlinked row shows an empty cell instead of failing.
			return productConversion.getCustomer() == null ? null : productConversion.getCustomer().getName();
		case 3:
			return productConversion.getCustomerSelection();
		case 4:
			return productConversion.getDestinationEmblemTemplate() == null
					? null : productConversion.getDestinationEmblemTemplate().getCode();
		case 5:
			// The user name is resolved from the stored ID through the ProxyAppServer singleton on
			// each call for this column.
			return ProxyAppServer.getInstance().getSysUserName(productConversion.getSystemUserID());
		case 6:
			return productConversion.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "status";
		case 1:
			return "productCategory";
		case 2:
			return "customer.name";
		case 3:
			return "customerSelection";
		case 4:
			return "destinationEmblemTemplate.code";
		default:
			return null;
		}
	}

	/** whom a conversion is for: 0 a customer, 1 the customers of a debtor, 2 of a master account */
	public static class RunRBTnGroup extends obvatia.swing.ABSRBBtnGroupModel {
		public RunRBTnGroup() {
			// A static nested class cannot reach the outer model's res field, so the constructor
			// opens the same bundle itself.
			ABSResourceBundle r = ABSResourceBundle.getBundle("CustomerProductConversion_Res");
			// optionValues and optionText are parallel: value 0 is labelled rbCustomer, 1 rbDebtor
			// and 2 rbMasterAccount.
			optionValues = new int[] { 0, 1, 2 };
			optionText = new String[] { r.getString("rbCustomer"), r.getString("rbDebtor"), r.getString("rbMasterAccount") };
		}
	}
}
