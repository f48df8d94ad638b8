/*
 * Presents a list of AggSupplierProduct objects as an eight-column Swing table. Every method
 * switches on the same column index, so the header, the value type, the cell value and the bound
 * property stay lined up. Headers come from the AggSupplierProduct_Res bundle. The system user
 * column turns a stored user id into a name through the application server proxy. Only the first
 * six columns report a property name.
 */
package obvatia.models.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of AggSupplierProduct rows: code, description, allow supplier modifications, code
 * uniquely, date active, date inactive, system user, timestamp.
 */
public class AggSupplierProductsTableModel extends ABSPOTableModel {

	/**
	 * Looked up once per instance; transient keeps it out of Java serialization of the model.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AggSupplierProduct_Res");

	@Override
	public int getColumnCount() {
		// Must equal the number of cases handled in getColumnName, getColumnClass and getValueAt;
		// adding a column means extending all four switches in step.
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colAllowSupplierModifications");
		case 3:
			return res.getString("colCodeUniquely");
		case 4:
			return res.getString("colDateActive");
		case 5:
			return res.getString("colDateInactive");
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
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Date.class;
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
		// A null row or an object of another type gives an empty cell in every column, instead of
		// a ClassCastException at the cast below.
		if (!(getObjectAt(row) instanceof AggSupplierProduct)) {
			return null;
		}
		AggSupplierProduct aggSupplierProduct = (AggSupplierProduct) getObjectAt(row);
		switch (col) {
		case 0:
			return aggSupplierProduct.getCode();
		case 1:
			return aggSupplierProduct.getDescription();
		case 2:
			// Columns 2 and 3 are declared Integer in getColumnClass, so these getters are
			// expected to supply values of that type.
			return aggSupplierProduct.getAllowSupplierModifications();
		case 3:
			return aggSupplierProduct.getCodeUniquely();
		case 4:
			return aggSupplierProduct.getDateActive();
		case 5:
			return aggSupplierProduct.getDateInactive();
		case 6:
			// The user name is fetched from the proxy again on each read of this cell; nothing is
			// cached in this model.
			return ProxyAppServer.getInstance().getSysUserName(aggSupplierProduct.getSystemUserID());
		case 7:
			return aggSupplierProduct.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "allowSupplierModifications";
		case 3:
			return "codeUniquely";
		case 4:
			return "dateActive";
		case 5:
			return "dateInactive";
		// The system user (6) and timestamp (7) columns have no property name and fall to null
		// here.
		default:
			return null;
		}
	}
}
