/*
 * Lists CustomerGarmentDispenser records, one per row across six columns, with headers from
 * GarmentDispenser_Res. Column indexes are shared by getColumnName, getColumnClass, getValueAt and
 * getColumnProperty, so changing a column means changing all four. The customer name goes through
 * the linked customer and the user name comes from the application server proxy; the remaining
 * columns use direct getters.
 */
package obvatia.models.garment;

import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of CustomerGarmentDispenser rows: customer name, remark, interface i, start
 * interface, system user, timestamp.
 */
public class GarmentDispenserTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colRemark");
		case 2:
			return res.getString("colInterfaceI");
		case 3:
			return res.getString("colStartInterface");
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
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return Date.class;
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
		// Any other row object, null included, yields null in every column.
		if (!(getObjectAt(row) instanceof CustomerGarmentDispenser)) {
			return null;
		}
		CustomerGarmentDispenser customerGarmentDispenser = (CustomerGarmentDispenser) getObjectAt(row);
		switch (col) {
		case 0:
			// A record with no linked customer leaves the name cell empty.
			return customerGarmentDispenser.getCustomer() == null
					? null : customerGarmentDispenser.getCustomer().getName();
		case 1:
			return customerGarmentDispenser.getRemark();
		case 2:
			return customerGarmentDispenser.getInterfaceI();
		case 3:
			return customerGarmentDispenser.getStartInterface();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(customerGarmentDispenser.getSystemUserID());
		case 5:
			return customerGarmentDispenser.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * The customer name maps to the nested path customer.name. The system user and timestamp
	 * columns have no property name.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customer.name";
		case 1:
			return "remark";
		case 2:
			return "interfaceI";
		case 3:
			return "startInterface";
		default:
			return null;
		}
	}
}
