package obvatia.models.customer;

import obvatia.bl.contract.ContractDTO;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ContractDTO rows: duration, end date, renegotiation date, system user, timestamp.
 */
public class ContractSecondaryContractsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDuration");
		case 1:
			return res.getString("colEndDate");
		case 2:
			return res.getString("colRenegotiationDate");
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
			return Integer.class;
		case 1:
			return Date.class;
		case 2:
			return Date.class;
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
		if (!(getObjectAt(row) instanceof ContractDTO)) {
			return null;
		}
		ContractDTO contractDTO = (ContractDTO) getObjectAt(row);
		switch (col) {
		case 0:
			return Integer.valueOf(contractDTO.getDuration());
		case 1:
			return contractDTO.getEndDate();
		case 2:
			return contractDTO.getRenegotiationDate();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(contractDTO.getSystemUserID());
		case 4:
			return contractDTO.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "duration";
		case 1:
			return "endDate";
		case 2:
			return "renegotiationDate";
		default:
			return null;
		}
	}
}
