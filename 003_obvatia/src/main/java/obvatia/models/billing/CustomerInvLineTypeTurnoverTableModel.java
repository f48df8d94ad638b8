/*
 * Shows the turnover groups assigned to a customer invoice line type, with the group code, the
 * user who last changed the row and when. Headings come from the SpecificTaxTurnoverDefinition_Res
 * bundle. getValueAt takes each row's object from the base model and reads its fields, and it
 * resolves the user ID to a name through the app server proxy. Only the code column has a property
 * path.
 */
package obvatia.models.billing;

import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerInvLineTypeTogDef rows: turnover group code, system user, timestamp.
 */
public class CustomerInvLineTypeTurnoverTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTurnoverGroupCode");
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
		// instanceof is false for null and for any object of another type, such as a placeholder,
		// so those rows show empty instead of failing the cast.
		if (!(getObjectAt(row) instanceof CustomerInvLineTypeTogDef)) {
			return null;
		}
		CustomerInvLineTypeTogDef customerInvLineTypeTogDef = (CustomerInvLineTypeTogDef) getObjectAt(row);
		switch (col) {
		case 0:
			return customerInvLineTypeTogDef.getTurnoverGroup() == null
					? null : customerInvLineTypeTogDef.getTurnoverGroup().getCode();
		case 1:
			// The name is fetched through the proxy each time this cell is read; the model keeps
			// no copy.
			return ProxyAppServer.getInstance().getSysUserName(customerInvLineTypeTogDef.getSystemUserID());
		case 2:
			return customerInvLineTypeTogDef.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Columns 1 and 2 (user, timestamp) return null, so they have no property path.
			return "turnoverGroup.code";
		default:
			return null;
		}
	}
}
