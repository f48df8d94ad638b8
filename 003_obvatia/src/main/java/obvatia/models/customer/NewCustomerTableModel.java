package obvatia.models.customer;

import obvatia.bl.customer.CustomerInterface;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerInterface rows: plant number, rec num, system user, timestamp.
 */
public class NewCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ChangeNatAccChain_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantNumber");
		case 1:
			return res.getString("colRecNum");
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
			return String.class;
		case 1:
			return Long.class;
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
		if (!(getObjectAt(row) instanceof CustomerInterface)) {
			return null;
		}
		CustomerInterface customerInterface = (CustomerInterface) getObjectAt(row);
		switch (col) {
		case 0:
			return customerInterface.getPlantNumber();
		case 1:
			return customerInterface.getRecNum();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(customerInterface.getSystemUserID());
		case 3:
			return customerInterface.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "plantNumber";
		case 1:
			return "recNum";
		default:
			return null;
		}
	}
}
