/*
 * Lists SupplierDelDays rows in four columns: the number of days, the supplier's name, the name of
 * the user who last saved the row and its timestamp. The days and supplier columns map to the
 * properties 'days' and 'supplier.name'; the user and timestamp columns have none.
 */
package obvatia.models.product;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SupplierDelDays rows: days, supplier name, system user, timestamp.
 */
public class SupplierLeadTimesTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDays");
		case 1:
			return res.getString("colSupplierName");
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
			// Declared Integer so the table handles the days as a number rather than text.
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SupplierDelDays)) {
			return null;
		}
		SupplierDelDays supplierDelDays = (SupplierDelDays) getObjectAt(row);
		switch (col) {
		case 0:
			return supplierDelDays.getDays();
		case 1:
			// A row with no supplier shows an empty name; the path 'supplier.name' follows the
			// same link.
			return supplierDelDays.getSupplier() == null ? null : supplierDelDays.getSupplier().getName();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(supplierDelDays.getSystemUserID());
		case 3:
			return supplierDelDays.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "days";
		case 1:
			return "supplier.name";
		default:
			return null;
		}
	}
}
