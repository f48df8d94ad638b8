package obvatia.models.customer;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of CustomerWeightPrice rows: soil, start date, creation timestamp, system user,
 * timestamp.
 */
public class CustomerWeightPricesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSoil");
		case 1:
			return res.getString("colStartDate");
		case 2:
			return res.getString("colCreationTimestamp");
		case 3:
			return res.getString("colSystemUser");
		case 4:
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
			return Date.class;
		case 2:
			return Timestamp.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerWeightPrice)) {
			return null;
		}
		CustomerWeightPrice customerWeightPrice = (CustomerWeightPrice) getObjectAt(row);
		switch (col) {
		case 0:
			return customerWeightPrice.isSoil();
		case 1:
			return customerWeightPrice.getStartDate();
		case 2:
			return customerWeightPrice.getCreationTimestamp();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(customerWeightPrice.getSystemUserID());
		case 4:
			return customerWeightPrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "soil";
		case 1:
			return "startDate";
		case 2:
			return "creationTimestamp";
		default:
			return null;
		}
	}
}
