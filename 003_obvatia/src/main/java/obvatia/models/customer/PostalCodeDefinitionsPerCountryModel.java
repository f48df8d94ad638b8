/*
 * Lists PostalCodeDefinition rows in four columns: definition ID, postal code length, format mask
 * and default flag. Headings come from the Country_Res bundle.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The postal code definitions of a country: definition ID, length and format of a postal code,
 * and whether it is the country's default.
 */
public class PostalCodeDefinitionsPerCountryModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			// The headings reuse bundle keys prefixed lbl and cb rather than col keys.
			return res.getString("lblDefinitionID");
		case 1:
			return res.getString("lblPostalCodeLength");
		case 2:
			return res.getString("lblPostalCodeFormat");
		case 3:
			return res.getString("cbDefaultFormattingMask");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 0 is Long, 1 is Integer and 3 is Boolean; every other column, here only the mask
		// in column 2, is String.
		return col == 0 ? Long.class : col == 1 ? Integer.class : col == 3 ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PostalCodeDefinition))
			return null;
		PostalCodeDefinition pcd = (PostalCodeDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			return pcd.getDefinitionID();
		case 1:
			// The length is boxed to Integer to match its column class.
			return Integer.valueOf(pcd.getPcLength());
		case 2:
			return pcd.getPcMask();
		case 3:
			return pcd.isDefaultMask();
		default:
			return null;
		}
	}
}
