/*
 * Lists rag reasons in eight columns and accepts two kinds of row: a RagReason, or a
 * CustomerRagReason link whose rag reason is then shown. getValueAt first unwraps the link, then
 * reads code, description, residual insurance charge, three flags and timestamp from the rag
 * reason. It resolves the system user ID to a name through the application server proxy. Columns 3
 * to 5 are declared Boolean, so a JTable's default renderer draws them as check boxes, and only
 * columns 0 to 5 have property names.
 */
package obvatia.models.scan;

import obvatia.bl.scan.RagReason;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of RagReason rows: code, description, charge residual insurance, active, allow re
 * issue, bypass customer insurance, system user, timestamp.
 */
public class CustomerRagReasonTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RagReason_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colChargeResidualInsurance");
		case 3:
			return res.getString("colActive");
		case 4:
			return res.getString("colAllowReIssue");
		case 5:
			return res.getString("colBypassCustomerInsurance");
		case 6:
			return res.getString("colSystemUser");
		case 7:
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
			return Integer.class;
		case 3:
			return Boolean.class;
		case 4:
			return Boolean.class;
		case 5:
			return Boolean.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object rowObject = getObjectAt(row);
		// The rows of a customer's rag reasons are CustomerRagReason: their rag reason is shown.
		if (rowObject instanceof obvatia.bl.scan.CustomerRagReason) {
			rowObject = ((obvatia.bl.scan.CustomerRagReason) rowObject).getRagReason();
		}
		// After unwrapping, a row that is neither type, or a link whose rag reason is null, gives
		// empty cells.
		if (!(rowObject instanceof RagReason)) {
			return null;
		}
		RagReason ragReason = (RagReason) rowObject;
		switch (col) {
		case 0:
			return ragReason.getCode();
		case 1:
			// The description is the one for the language set in ABSSettings, so the cell is empty
			// when there is none in that language; the lookup runs twice per call.
			return ragReason.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : ragReason.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return ragReason.getChargeResidualInsurance();
		case 3:
			return ragReason.isActive();
		case 4:
			return ragReason.isAllowReIssue();
		case 5:
			return ragReason.isBypassCustomerInsurance();
		case 6:
			// For a CustomerRagReason row, the user and timestamp shown belong to the rag reason,
			// not to the link.
			return ProxyAppServer.getInstance().getSysUserName(ragReason.getSystemUserID());
		case 7:
			return ragReason.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "chargeResidualInsurance";
		case 3:
			return "active";
		case 4:
			return "allowReIssue";
		case 5:
			return "bypassCustomerInsurance";
		default:
			// Columns 6 and 7 have no property name.
			return null;
		}
	}
}
