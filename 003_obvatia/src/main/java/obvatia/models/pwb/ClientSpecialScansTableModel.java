package obvatia.models.pwb;

import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ResidentialItemScan rows: product code, scan timestamp, stay code, system user,
 * timestamp.
 */
public class ClientSpecialScansTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colScanTimestamp");
		case 2:
			return res.getString("colStayCode");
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
			return String.class;
		case 1:
			return Date.class;
		case 2:
			return String.class;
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
		if (!(getObjectAt(row) instanceof ResidentialItemScan)) {
			return null;
		}
		ResidentialItemScan residentialItemScan = (ResidentialItemScan) getObjectAt(row);
		switch (col) {
		case 0:
			return residentialItemScan.getProduct() == null
					? null : residentialItemScan.getProduct().getCode();
		case 1:
			return residentialItemScan.getScanTimestamp();
		case 2:
			return residentialItemScan.getStay() == null ? null : residentialItemScan.getStay().getCode();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(residentialItemScan.getSystemUserID());
		case 4:
			return residentialItemScan.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "scanTimestamp";
		case 2:
			return "stay.code";
		default:
			return null;
		}
	}
}
