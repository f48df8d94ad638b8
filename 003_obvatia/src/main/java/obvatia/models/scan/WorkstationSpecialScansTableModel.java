package obvatia.models.scan;

import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of WorkstationSpecialScans rows: system user.
 */
public class WorkstationSpecialScansTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkstationSpecialScans_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSystemUser");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof WorkstationSpecialScans)) {
			return null;
		}
		WorkstationSpecialScans workstationSpecialScans = (WorkstationSpecialScans) getObjectAt(row);
		switch (col) {
		case 0:
			return ProxyAppServer.getInstance().getSysUserName(workstationSpecialScans.getSystemUserID());
		default:
			return null;
		}
	}
}
