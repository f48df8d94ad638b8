package obvatia.models.billing;

import obvatia.bl.billing.ARBalance;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ARBalance rows: end date, system user, timestamp.
 */
public class MaintainARBalanceTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colEndDate");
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
			return Date.class;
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
		if (!(getObjectAt(row) instanceof ARBalance)) {
			return null;
		}
		ARBalance arBalance = (ARBalance) getObjectAt(row);
		switch (col) {
		case 0:
			return arBalance.getEndDate();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(arBalance.getSystemUserID());
		case 2:
			return arBalance.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "endDate";
		default:
			return null;
		}
	}
}
