/*
 * Shows GeneralReplacementPrice rows in six columns. Headers come from the
 * GeneralReplacementPrice_Res bundle and values from the row object. The first four columns also
 * have a property path. Codes of linked objects are read through null checks, so a missing link
 * shows as an empty cell. Rows of any other type show as empty throughout.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of GeneralReplacementPrice rows: size definition code, size billing group code,
 * creation timestamp, creation user id, system user, timestamp.
 */
public class GeneralReplacementPriceTableModel extends ABSPOActiveChildTableModel {

	/**
	 * The field is transient, so the bundle is not serialized with the model.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralReplacementPrice_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSizeDefinitionCode");
		case 1:
			return res.getString("colSizeBillingGroupCode");
		case 2:
			return res.getString("colCreationTimestamp");
		case 3:
			return res.getString("colCreationUserID");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
		default:
			// Indexes outside 0 to 5 get an empty header.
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
		case 3:
			return Long.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// The instanceof test also rejects a null row, and every column is then null.
		if (!(getObjectAt(row) instanceof GeneralReplacementPrice)) {
			return null;
		}
		GeneralReplacementPrice generalReplacementPrice = (GeneralReplacementPrice) getObjectAt(row);
		switch (col) {
		case 0:
			// Column 0 shows the size definition's code and column 1 shows the billing group's
			// code. Either is null when its link is unset: a price with a size definition but no
			// billing group shows a code in column 0 and an empty cell in column 1.
			return generalReplacementPrice.getSizeDefinition() == null
					? null : generalReplacementPrice.getSizeDefinition().getCode();
		case 1:
			return generalReplacementPrice.getSizeBillingGroup() == null
					? null : generalReplacementPrice.getSizeBillingGroup().getCode();
		case 2:
			return generalReplacementPrice.getCreationTimestamp();
		case 3:
			// The creation user is shown as its raw id, with column class Long, while column 4
			// resolves the last user to a name.
			return generalReplacementPrice.getCreationUserID();
		case 4:
			// The name is fetched through the app server proxy on every read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(generalReplacementPrice.getSystemUserID());
		case 5:
			return generalReplacementPrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "sizeDefinition.code";
		case 1:
			return "sizeBillingGroup.code";
		case 2:
			return "creationTimestamp";
		case 3:
			return "creationUserID";
		// Columns 4 and 5, the system user name and the timestamp, have no property path.
		default:
			return null;
		}
	}
}
