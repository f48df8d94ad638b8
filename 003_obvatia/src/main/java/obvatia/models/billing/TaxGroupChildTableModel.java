/*
 * Shows TaxGroup rows in three text columns: code, description and the code of the linked country.
 */
package obvatia.models.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of tax groups: code, description and country.
 */
public class TaxGroupChildTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colCountry");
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
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or not a TaxGroup show null in all three columns.
		if (!(getObjectAt(row) instanceof TaxGroup)) {
			return null;
		}
		TaxGroup o = (TaxGroup) getObjectAt(row);
		switch (col) {
		case 0:
			return o.getCode();
		case 1:
			return o.getDescription();
		case 2:
			// The country column shows only the country's code, or null when the tax group has no
			// country.
			return o.getCountry() == null ? null : o.getCountry().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 0 and 1 have property paths; the country column returns null, as its value is
		// read through the linked country.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
