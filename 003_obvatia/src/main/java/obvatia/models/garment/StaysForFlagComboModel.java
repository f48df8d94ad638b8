/*
 * Gives the stay combo a two-column view: code, and description in the current language, headed
 * from Stay_Res. A row that is null or equal to the inherited nullValue yields null in every
 * column, so the placeholder entry shows blank. Both columns are Strings and map to the code and
 * description properties.
 */
package obvatia.models.garment;

import obvatia.bl.garment.Stay;
import obvatia.swing.ABSSettings;
import obvatia.forms.garment.StayComboModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of Stay rows: code, description, as the stays' combo model shows them.
 * The empty placeholder row shows as empty in every column.
 */
public class StaysForFlagComboModel extends StayComboModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Stay_Res");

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
		// The null test comes first, so equals is never called on a null row.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		// Any other row is cast to Stay without a type check.
		Stay stay = (Stay) getObjectAt(row);
		switch (col) {
		case 0:
			return stay.getCode();
		case 1:
			// A stay with no description in the current language shows an empty cell instead of
			// throwing.
			return stay.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : stay.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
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
