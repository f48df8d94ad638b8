/*
 * Feeds PhoneFaxDefinition records into a four-column table; header keys come from Country_Res,
 * and each column's value and class are matched by index.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The phone and fax format definitions of a country: definition ID, national and international
 * mask, and whether it is the country's default.
 */
public class FormatDefinitionsPerCountryModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblDefinitionID");
		case 1:
			return res.getString("lblNationalFormatMask");
		case 2:
			return res.getString("lblInternationalFormatMask");
		case 3:
			return res.getString("cbDefaultFormattingMask");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 0 is Long and column 3 Boolean, so a JTable shows the default flag as a check
		// box; every other index, out-of-range ones included, is String.
		return col == 0 ? Long.class : col == 3 ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows not holding a PhoneFaxDefinition, including null, give an empty cell.
		if (!(getObjectAt(row) instanceof PhoneFaxDefinition))
			return null;
		PhoneFaxDefinition pfd = (PhoneFaxDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			return pfd.getDefinition_ID();
		case 1:
			return pfd.getNationalPhoneNoMask();
		case 2:
			return pfd.getInternationalPhoneMask();
		case 3:
			return pfd.isDefaultMask();
		default:
			return null;
		}
	}
}
