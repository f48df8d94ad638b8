/*
 * Feeds a combo with WeighingCategory rows, showing the code and the description for the current
 * language, with headers from WeighingCategory_Res.
 */
package obvatia.models.product;

import obvatia.bl.product.WeighingCategory;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of WeighingCategory rows: code, description.
 * The empty placeholder row shows as empty in every column.
 */
public class WeighingCategoryComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WeighingCategory_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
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
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Checking null before equals avoids calling equals on a null row; the nullValue
		// placeholder gives null in both columns.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		// Any other row object must be a WeighingCategory, as this cast is unchecked and throws
		// ClassCastException otherwise.
		WeighingCategory weighingCategory = (WeighingCategory) getObjectAt(row);
		switch (col) {
		case 0:
			return weighingCategory.getCode();
		case 1:
			// A category without a description for the current language shows null.
			return weighingCategory.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : weighingCategory.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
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
