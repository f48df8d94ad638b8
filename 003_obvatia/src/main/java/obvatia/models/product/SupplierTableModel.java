/*
 * Maps each Supplier row object to seven grid columns, with headers from the Supplier_Res bundle.
 * The column index keys parallel switches for header, class, value and property path. getValueAt
 * returns null for any row that is not a Supplier. The system user column turns the stored user ID
 * into a name through the ProxyAppServer singleton on each read, and only the first five columns
 * have a property path.
 */
package obvatia.models.product;

import obvatia.bl.product.Supplier;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of Supplier rows: supplier defined, name, dateactive, dateinactive, supplier type,
 * system user, timestamp.
 */
public class SupplierTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSupplierDefined");
		case 1:
			return res.getString("colName");
		case 2:
			return res.getString("colDateactive");
		case 3:
			return res.getString("colDateinactive");
		case 4:
			return res.getString("colSupplierType");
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
			return Boolean.class;
		case 1:
			return String.class;
		case 2:
			return Date.class;
		case 3:
			return Date.class;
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
		if (!(getObjectAt(row) instanceof Supplier)) {
			return null;
		}
		Supplier supplier = (Supplier) getObjectAt(row);
		switch (col) {
		case 0:
			// The boolean autoboxes to Boolean, which matches the Boolean.class that
			// getColumnClass declares for column 0.
			return supplier.isSupplierDefined();
		case 1:
			return supplier.getName();
		case 2:
			return supplier.getDateactive();
		case 3:
			return supplier.getDateinactive();
		case 4:
			// Column 4 is declared Integer, so this value must be an Integer, or an int that boxes
			// to one, for the declared class to hold.
			return supplier.getSupplierType();
		case 5:
			// Resolved on every read from the stored user ID, not cached in the model.
			return ProxyAppServer.getInstance().getSysUserName(supplier.getSystemUserID());
		case 6:
			return supplier.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "supplierDefined";
		case 1:
			return "name";
		case 2:
			return "dateactive";
		case 3:
			return "dateinactive";
		case 4:
			return "supplierType";
		default:
			return null;
		}
	}
}
