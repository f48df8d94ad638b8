/*
 * Lists AggSupplierProduct rows in three columns: the supplier's name, the name of the user who
 * last saved the row, and the timestamp. Only the supplier column maps to a property path,
 * 'supplier.name', which follows the same link that getValueAt reads.
 */
package obvatia.models.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of AggSupplierProduct rows: supplier name, system user, timestamp.
 */
public class SupplierModelSupplierProductsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSupplierName");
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
			return String.class;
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
		if (!(getObjectAt(row) instanceof AggSupplierProduct)) {
			return null;
		}
		AggSupplierProduct aggSupplierProduct = (AggSupplierProduct) getObjectAt(row);
		switch (col) {
		case 0:
			// A product with no supplier shows an empty name instead of failing on the name
			// lookup.
			return aggSupplierProduct.getSupplier() == null
					? null : aggSupplierProduct.getSupplier().getName();
		case 1:
			// The user ID becomes a name through the ProxyAppServer singleton each time the cell
			// is read.
			return ProxyAppServer.getInstance().getSysUserName(aggSupplierProduct.getSystemUserID());
		case 2:
			return aggSupplierProduct.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "supplier.name";
		default:
			return null;
		}
	}
}
