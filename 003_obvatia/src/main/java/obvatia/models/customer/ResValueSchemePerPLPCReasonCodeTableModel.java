/*
 * Shows each ResValSchemePerPLPCReasonCode row in four read-only columns: the reason code's code,
 * the residual value scheme's code, the system user's name and the timestamp. Headers come from
 * the ProductListPerCustomer_Res bundle. Only the two code columns have property paths.
 */
package obvatia.models.customer;

import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ResValSchemePerPLPCReasonCode rows: reason code code, residual value scheme code,
 * system user, timestamp.
 */
public class ResValueSchemePerPLPCReasonCodeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colReasonCodeCode");
		case 1:
			return res.getString("colResidualValueSchemeCode");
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
			return String.class;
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
		// A row of any other type, or a null row, shows as empty in every column.
		if (!(getObjectAt(row) instanceof ResValSchemePerPLPCReasonCode)) {
			return null;
		}
		ResValSchemePerPLPCReasonCode resValSchemePerPLPCReasonCode = (ResValSchemePerPLPCReasonCode) getObjectAt(row);
		switch (col) {
		case 0:
			// A missing reason code or scheme gives an empty cell instead of a
			// NullPointerException.
			return resValSchemePerPLPCReasonCode.getReasonCode() == null
					? null : resValSchemePerPLPCReasonCode.getReasonCode().getCode();
		case 1:
			return resValSchemePerPLPCReasonCode.getResidualValueScheme() == null
					? null : resValSchemePerPLPCReasonCode.getResidualValueScheme().getCode();
		case 2:
			// The row stores only a user ID; the name shown is fetched through the application
			// server proxy each time this cell is read.
			return ProxyAppServer.getInstance().getSysUserName(resValSchemePerPLPCReasonCode.getSystemUserID());
		case 3:
			return resValSchemePerPLPCReasonCode.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The user and timestamp columns return null here. The user name is looked up, not read
		// from a property of the row.
		switch (col) {
		case 0:
			return "reasonCode.code";
		case 1:
			return "residualValueScheme.code";
		default:
			return null;
		}
	}
}
