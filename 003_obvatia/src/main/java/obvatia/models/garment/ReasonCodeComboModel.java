/*
 * Supplies a two-column combo of reason codes: the code and the description in the current
 * language, with headers from ReasonCode_Res. getValueAt shows the base class's nullValue
 * placeholder row as blank in both columns. getColumnProperty names the same two columns.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of ReasonCode rows: code, description.
 * The empty placeholder row shows as empty in every column.
 */
public class ReasonCodeComboModel extends POCodeMLDescriptionTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");

	public ReasonCodeComboModel() {
		super(true);
	}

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
		// A null row, or one equal to the inherited nullValue placeholder, returns null in both
		// columns before the ReasonCode cast below could fail on it.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		ReasonCode reasonCode = (ReasonCode) getObjectAt(row);
		switch (col) {
		case 0:
			return reasonCode.getCode();
		case 1:
			// The description is looked up in the current language. If none exists in that
			// language the cell is null, and getDescription() is never called on a null result.
			return reasonCode.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : reasonCode.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the two shown columns have property names; any other index maps to null.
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
