/*
 * Shows GeneralRepairPrice rows in five columns. getValueAt reads each cell from the row object,
 * getColumnName takes the headers from the GeneralRepairPrice_Res bundle, and getColumnClass gives
 * the value type of each column. getColumnProperty names the property path behind the first three
 * columns. A row that is not a GeneralRepairPrice shows as empty in every column.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GeneralRepairPrice rows: start date, repair type code, price, system user,
 * timestamp.
 */
public class GeneralRepairPriceTableModel extends ABSPOActiveChildTableModel {

	/**
	 * The field is transient, so the bundle is left out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralRepairPrice_Res");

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
			return res.getString("colRepairTypeCode");
		case 2:
			return res.getString("colPrice");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		default:
			// An index outside 0 to 4 gets an empty header instead of an exception.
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
		// Any other row object, null included, gives null for every column, so the cast below
		// never fails.
		if (!(getObjectAt(row) instanceof GeneralRepairPrice)) {
			return null;
		}
		GeneralRepairPrice generalRepairPrice = (GeneralRepairPrice) getObjectAt(row);
		switch (col) {
		case 0:
			return generalRepairPrice.getStartDate();
		case 1:
			// A price with no repair type shows an empty code rather than throwing.
			return generalRepairPrice.getRepairType() == null
					? null : generalRepairPrice.getRepairType().getCode();
		case 2:
			return generalRepairPrice.getPrice();
		case 3:
			// The model keeps no cache, so the user id is turned into a name through the app
			// server proxy each time this cell is read.
			return ProxyAppServer.getInstance().getSysUserName(generalRepairPrice.getSystemUserID());
		case 4:
			return generalRepairPrice.getTimestamp();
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
			return "repairType.code";
		case 2:
			return "price";
		// The system user and timestamp columns have no property path and end here with null.
		default:
			return null;
		}
	}
}
