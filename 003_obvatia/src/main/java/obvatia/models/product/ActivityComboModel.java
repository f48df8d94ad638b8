/*
 * Presents Activity rows as code and description columns with headers from the Activity_Res
 * bundle. The description is the one held for the language currently set in ABSSettings. The model
 * can start empty or from a row list given to the second constructor.
 */
package obvatia.models.product;

import obvatia.bl.product.Activity;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of Activity rows: code, description.
 * The empty placeholder row shows as empty in every column.
 */
public class ActivityComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Activity_Res");

	public ActivityComboModel() {
		super();
	}

	public ActivityComboModel(ArrayList objects) {
		super(objects);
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
		// Null and the nullValue placeholder are screened out before the Activity cast, which any
		// other row type would fail with a ClassCastException.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		Activity activity = (Activity) getObjectAt(row);
		switch (col) {
		case 0:
			return activity.getCode();
		case 1:
			// When the activity has no description in the current language, the cell is null.
			return activity.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : activity.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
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
