/*
 * Presents FormLayout rows as code and description columns with headers from the FormLayout_Res
 * bundle. The description is the one stored for the language currently set in ABSSettings.
 */
package obvatia.models.plant;

import obvatia.bl.plant.FormLayout;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of FormLayout rows: code, description.
 * The empty placeholder row shows as empty in every column.
 */
public class FormLayoutComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FormLayout_Res");

	public FormLayoutComboModel() {
		super();
	}

	/**
	 * Passes the row list to the base model; getValueAt casts each row that is not the placeholder
	 * to FormLayout.
	 */
	public FormLayoutComboModel(ArrayList objects) {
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
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		FormLayout formLayout = (FormLayout) getObjectAt(row);
		switch (col) {
		case 0:
			return formLayout.getCode();
		case 1:
			// The description for the current language is fetched twice; with no entry for that
			// language the cell is null rather than text in another language.
			return formLayout.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : formLayout.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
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
