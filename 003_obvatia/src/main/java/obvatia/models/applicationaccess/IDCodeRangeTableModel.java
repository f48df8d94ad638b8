package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of UniqueIdConfiguration rows: package type, business unit code, nr id codes in use,
 * primary id, type, system user, timestamp.
 */
public class IDCodeRangeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IDCodeRange_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPackageType");
		case 1:
			return res.getString("colBusinessUnitCode");
		case 2:
			return res.getString("colNrIDCodesInUse");
		case 3:
			return res.getString("colPrimaryID");
		case 4:
			return res.getString("colType");
		case 5:
			return res.getString("colSystemUser");
		case 6:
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
			return String.class;
		case 2:
			return Long.class;
		case 3:
			return Boolean.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof UniqueIdConfiguration)) {
			return null;
		}
		UniqueIdConfiguration uniqueIdConfiguration = (UniqueIdConfiguration) getObjectAt(row);
		switch (col) {
		case 0:
			return uniqueIdConfiguration.getPackageType();
		case 1:
			return uniqueIdConfiguration.getBusinessUnit() == null
					? null : uniqueIdConfiguration.getBusinessUnit().getCode();
		case 2:
			return uniqueIdConfiguration.getNrIDCodesInUse();
		case 3:
			return uniqueIdConfiguration.isPrimaryID();
		case 4:
			return uniqueIdConfiguration.getType();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(uniqueIdConfiguration.getSystemUserID());
		case 6:
			return uniqueIdConfiguration.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "packageType";
		case 1:
			return "businessUnit.code";
		case 2:
			return "nrIDCodesInUse";
		case 3:
			return "primaryID";
		case 4:
			return "type";
		default:
			return null;
		}
	}
}
