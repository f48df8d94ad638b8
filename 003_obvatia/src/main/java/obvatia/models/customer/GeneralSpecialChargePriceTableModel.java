/*
 * Shows GeneralSpecialChargePrice rows in five columns: start date, special charge code,
 * percentage, system user and timestamp. Headers come from the GeneralSpecialChargePrice_Res
 * bundle and cells from the row object. Only the first three columns have a property path. Rows of
 * any other type show as empty.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GeneralSpecialChargePrice rows: start date, special charge code, percentage,
 * system user, timestamp.
 */
public class GeneralSpecialChargePriceTableModel extends ABSPOActiveChildTableModel {

	/**
	 * The field is transient, so it is not part of the serialized model.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralSpecialChargePrice_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStartDate");
		case 1:
			return res.getString("colSpecialChargeCode");
		case 2:
			return res.getString("colPercentage");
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
			return Date.class;
		case 1:
			return String.class;
		case 2:
			// The percentage is declared as Double.
			return Double.class;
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
		// Null rows and rows of other types give null in every column.
		if (!(getObjectAt(row) instanceof GeneralSpecialChargePrice)) {
			return null;
		}
		GeneralSpecialChargePrice generalSpecialChargePrice = (GeneralSpecialChargePrice) getObjectAt(row);
		switch (col) {
		case 0:
			return generalSpecialChargePrice.getStartDate();
		case 1:
			// A price with no special charge shows an empty code.
			return generalSpecialChargePrice.getSpecialCharge() == null
					? null : generalSpecialChargePrice.getSpecialCharge().getCode();
		case 2:
			return generalSpecialChargePrice.getPercentage();
		case 3:
			// The proxy is asked for the user name on every read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(generalSpecialChargePrice.getSystemUserID());
		case 4:
			return generalSpecialChargePrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "startDate";
		case 1:
			return "specialCharge.code";
		case 2:
			return "percentage";
		// Columns 3 and 4, the system user and the timestamp, have no path.
		default:
			return null;
		}
	}
}
