/*
 * Lists WorkstationPLCConfig objects in four columns with headers from StockroomShipping_Res:
 * relais number, the code of the linked business unit, the system user name and the timestamp. The
 * business unit cell is null when no unit is linked, and the user name is fetched from
 * ProxyAppServer by ID each time the cell is read. Relais number and business unit code carry
 * property names; the last two columns do not.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WorkstationPLCConfig rows: relais number, business unit code, system user,
 * timestamp.
 */
public class WorkstationPLCRelaisTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockroomShipping_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colRelaisNumber");
		case 1:
			return res.getString("colBusinessUnitCode");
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
			// The relais number is the only numeric column and is typed Integer.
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
		if (!(getObjectAt(row) instanceof WorkstationPLCConfig)) {
			return null;
		}
		WorkstationPLCConfig workstationPLCConfig = (WorkstationPLCConfig) getObjectAt(row);
		switch (col) {
		case 0:
			return workstationPLCConfig.getRelaisNumber();
		case 1:
			return workstationPLCConfig.getBusinessUnit() == null
					? null : workstationPLCConfig.getBusinessUnit().getCode();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(workstationPLCConfig.getSystemUserID());
		case 3:
			return workstationPLCConfig.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "relaisNumber";
		case 1:
			// A dotted path through the businessUnit reference, mirroring
			// getBusinessUnit().getCode() in getValueAt.
			return "businessUnit.code";
		default:
			return null;
		}
	}
}
