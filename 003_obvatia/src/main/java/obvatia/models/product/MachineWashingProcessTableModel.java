/*
 * This child-row model takes each row in getValueAtColumn as an IPOChild and casts it to
 * MachineWashingProcess, so every row handed to it must be of that type or the cast fails. It
 * borrows the Machine_Res bundle for its headers. Only column 0 has a property path, the nested
 * washingProcess.code.
 */
package obvatia.models.product;

import obvatia.bl.IPOChild;
import obvatia.bl.product.MachineWashingProcess;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of MachineWashingProcess rows: washing process code, system user, timestamp.
 */
public class MachineWashingProcessTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colWashingProcessCode");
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
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		MachineWashingProcess machineWashingProcess = (MachineWashingProcess) poChild;
		switch (col) {
		case 0:
			// A process with no washing process linked shows an empty code cell instead of
			// failing.
			return machineWashingProcess.getWashingProcess() == null
					? null : machineWashingProcess.getWashingProcess().getCode();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(machineWashingProcess.getSystemUserID());
		case 2:
			return machineWashingProcess.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Dotted path into the linked washing process rather than a field of this row.
			return "washingProcess.code";
		default:
			return null;
		}
	}
}
