package obvatia.models.customer;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of PLPCInsurancePrice rows: end date, start date, system user, timestamp.
 */
public class PLPCInsurancePriceTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PLPCInsurancePrice_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colEndDate");
		case 1:
			return res.getString("colStartDate");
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
			return Date.class;
		case 1:
			return Date.class;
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
		if (!(getObjectAt(row) instanceof PLPCInsurancePrice)) {
			return null;
		}
		PLPCInsurancePrice plpcInsurancePrice = (PLPCInsurancePrice) getObjectAt(row);
		switch (col) {
		case 0:
			return plpcInsurancePrice.getEndDate();
		case 1:
			return plpcInsurancePrice.getStartDate();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(plpcInsurancePrice.getSystemUserID());
		case 3:
			return plpcInsurancePrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "endDate";
		case 1:
			return "startDate";
		default:
			return null;
		}
	}
}
