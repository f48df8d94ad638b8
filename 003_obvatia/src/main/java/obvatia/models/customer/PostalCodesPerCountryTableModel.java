/*
 * Lists PostalCode rows in two String columns, postal code and city, with headings from the
 * Country_Res bundle. The class declares no column property paths.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PostalCode;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of PostalCode rows: the postal code and its city.
 */
public class PostalCodesPerCountryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblPostalCode");
		case 1:
			return res.getString("lblCity");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Every column, including any index out of range, is String.
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows of another type, or null, show as empty.
		if (!(getObjectAt(row) instanceof PostalCode)) {
			return null;
		}
		PostalCode postalCode = (PostalCode) getObjectAt(row);
		switch (col) {
		case 0:
			return postalCode.getPostalCode();
		case 1:
			return postalCode.getCity();
		default:
			return null;
		}
	}
}
