/*
 * Lists Color rows in two text columns, with headers from the ProductListPerCustomer_Res bundle.
 * The description is taken in the language returned by ABSSettings at the moment the cell is read.
 */
package obvatia.models.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.product.Color;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Colours a mat can be made in: colour code and description.
 */
public class MatColorTableModel extends ABSPOTableModel {

	/**
	 * The field is transient, so the bundle is not serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblColorCode_Text");
		case 1:
			return res.getString("lblColorDescription_Text");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Both columns hold text, so one class serves for every index.
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		Color color = (Color) getObjectAt(row);
		switch (col) {
		case 0:
			return color.getCode();
		case 1:
			// The language is read again on every call, so the cell follows the current setting.
			// When the colour has no description in that language, the cell shows an empty string
			// rather than null.
			DescriptionObject desc = color.getDescription(ABSSettings.getCurrentLanguage());
			return desc == null ? "" : desc.getDescription();
		default:
			return null;
		}
	}
}
