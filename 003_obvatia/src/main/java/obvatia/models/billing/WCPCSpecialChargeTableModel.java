/*
 * Shows SpecialCharge rows as their code, description in the current language, a fixed-amount flag
 * and the value in force today. The flag chooses what column 3 holds, the active amount or the
 * active percentage, and both are looked up for the current date each time the cell is read.
 */
package obvatia.models.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the special charges of a customer weighing category: code, description and the active amount or percentage.
 */
public class WCPCSpecialChargeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WeighingCategoryPerCustomer_Res");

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
			return res.getString("colDescription");
		case 2:
			return res.getString("colFixedAmount");
		case 3:
			return res.getString("colActiveAmount");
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
			return Boolean.class;
		case 3:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or not a SpecialCharge show null in every column.
		if (!(getObjectAt(row) instanceof SpecialCharge)) {
			return null;
		}
		SpecialCharge o = (SpecialCharge) getObjectAt(row);
		switch (col) {
		case 0:
			return o.getCode();
		case 1:
			// The description is null when getDescription returns nothing for the current
			// language.
			return o.getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// Boxed as Boolean to match the Boolean column class, which JTable renders as a check
			// box.
			return Boolean.valueOf(o.isFixedAmount());
		case 3:
			// A fixed charge shows getActiveAmount for today as a java.sql.Date, any other shows
			// getActivePercentage for the current java.util.Date; both share one Double column, so
			// a value of 12.5 is an amount or a percentage depending on column 2.
			return Double.valueOf(o.isFixedAmount() ? o.getActiveAmount(new java.sql.Date(System.currentTimeMillis())) : o.getActivePercentage(new java.util.Date()));
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the code and the fixed-amount flag have property paths; the description and the
		// active value return null.
		switch (col) {
		case 0:
			return "code";
		case 2:
			return "fixedAmount";
		default:
			return null;
		}
	}
}
