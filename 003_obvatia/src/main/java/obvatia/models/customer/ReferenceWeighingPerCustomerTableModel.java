/*
 * Shows ReferenceWeighing rows in four columns: the weighing category's code, the weighing date,
 * the system user's name resolved from an ID through ProxyAppServer, and the timestamp. Headers
 * come from the ReferenceWeighingPerCustomer_Res bundle, and any row of another type gives null
 * cells.
 */
package obvatia.models.customer;

import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ReferenceWeighing rows: weighing category code, weighing date, system user,
 * timestamp.
 */
public class ReferenceWeighingPerCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReferenceWeighingPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colWeighingCategoryCode");
		case 1:
			return res.getString("colWeighingDate");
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
			return Date.class;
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
		if (!(getObjectAt(row) instanceof ReferenceWeighing)) {
			return null;
		}
		ReferenceWeighing referenceWeighing = (ReferenceWeighing) getObjectAt(row);
		switch (col) {
		case 0:
			// A weighing without a category shows an empty code cell instead of failing.
			return referenceWeighing.getWeighingCategory() == null
					? null : referenceWeighing.getWeighingCategory().getCode();
		case 1:
			return referenceWeighing.getWeighingDate();
		case 2:
			// Looks up the user name from the stored ID on each call for this column.
			return ProxyAppServer.getInstance().getSysUserName(referenceWeighing.getSystemUserID());
		case 3:
			return referenceWeighing.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "weighingCategory.code";
		case 1:
			return "weighingDate";
		default:
			return null;
		}
	}
}
