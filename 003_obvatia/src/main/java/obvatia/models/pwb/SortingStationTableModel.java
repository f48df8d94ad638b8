package obvatia.models.pwb;

import obvatia.bl.pwb.LTXSortingStation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of LTXSortingStation rows: workstation code, system user, timestamp.
 */
public class SortingStationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingStation_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colWorkstationCode");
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
		if (!(getObjectAt(row) instanceof LTXSortingStation)) {
			return null;
		}
		LTXSortingStation ltxSortingStation = (LTXSortingStation) getObjectAt(row);
		switch (col) {
		case 0:
			return ltxSortingStation.getWorkstation() == null
					? null : ltxSortingStation.getWorkstation().getCode();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(ltxSortingStation.getSystemUserID());
		case 2:
			return ltxSortingStation.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "workstation.code";
		default:
			return null;
		}
	}
}
