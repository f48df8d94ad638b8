/*
 * Renders Day child rows as one column holding the day's description in the current UI language,
 * with the header from ActiveStockLocation_Res.
 */
package obvatia.models.scan;

import obvatia.bl.customer.Day;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of Day rows: the day's description.
 */
public class ActiveStockLocationDayTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveStockLocation_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDay");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or non-Day rows show null.
		if (!(getObjectAt(row) instanceof Day)) {
			return null;
		}
		Day day = (Day) getObjectAt(row);
		switch (col) {
		case 0:
			// The description object for the current language is looked up twice, once for the
			// null check and once for its text; a day without one in that language shows null.
			return day.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : day.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default:
			return null;
		}
	}
}
