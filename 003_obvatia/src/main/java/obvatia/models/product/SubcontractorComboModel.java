/*
 * Feeds a combo of Subcontractor rows with a single name column, mapped to the property 'name'.
 */
package obvatia.models.product;

import obvatia.bl.product.Subcontractor;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of Subcontractor rows: name.
 * The empty placeholder row shows as empty in every column.
 */
public class SubcontractorComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Subcontractor_Res");

	@Override
	public int getColumnCount() {
		// One column only; every other index gives an empty name, String class and null value.
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colName");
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
		// Null is checked before equals so a missing row does not throw; the placeholder row equal
		// to nullValue also shows empty.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		Subcontractor subcontractor = (Subcontractor) getObjectAt(row);
		switch (col) {
		case 0:
			return subcontractor.getName();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "name";
		default:
			return null;
		}
	}
}
