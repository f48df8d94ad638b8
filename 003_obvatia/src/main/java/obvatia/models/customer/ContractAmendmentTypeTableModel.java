/*
 * Lists ContractAmendmentType objects with the description last: code, user name, timestamp,
 * description. Titles come from the ContractType_Res bundle. Because description sits at index 3
 * rather than 1, each switch follows that order. getColumnProperty maps only index 0 to code and
 * index 3 to description, leaving the user and timestamp columns without a property name.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractAmendmentType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ContractAmendmentType rows: code, system user, timestamp, description (the wide last column of the
 * contract amendment types' grid).
 */
public class ContractAmendmentTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractType_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		case 3:
			return res.getString("colDescription");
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
			// Index 2 is the timestamp here, not index 3 as in the other code tables.
			return Timestamp.class;
		case 3:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows or objects of other types give null cells.
		if (!(getObjectAt(row) instanceof ContractAmendmentType)) {
			return null;
		}
		ContractAmendmentType contractAmendmentType = (ContractAmendmentType) getObjectAt(row);
		switch (col) {
		case 0:
			return contractAmendmentType.getCode();
		case 1:
			// The stored user ID becomes a name through ProxyAppServer on each read.
			return ProxyAppServer.getInstance().getSysUserName(contractAmendmentType.getSystemUserID());
		case 2:
			return contractAmendmentType.getTimestamp();
		case 3:
			return contractAmendmentType.getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 3:
			return "description";
		default:
			return null;
		}
	}
}
