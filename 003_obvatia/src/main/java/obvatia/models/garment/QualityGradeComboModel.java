/*
 * Supplies QualityGrade rows to a combo. It shows the code and, unless built with oneColumn true,
 * the description in the current language. The no-argument constructor gives the two-column form.
 */
package obvatia.models.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of QualityGrade rows: code, description.
 * The empty placeholder row shows as empty in every column.
 */
public class QualityGradeComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("QualityGrade_Res");
	/** whether only the code is shown */
	private final boolean oneColumn;

	public QualityGradeComboModel() {
		this(false);
	}

	public QualityGradeComboModel(boolean oneColumn) {
		this.oneColumn = oneColumn;
	}

	@Override
	public int getColumnCount() {
		// In the one-column form only index 0, the code, is asked for, although the switches below
		// still cover index 1.
		return oneColumn ? 1 : 2;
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
		// The null test comes first so equals is never called on null. Both a null row and the
		// inherited nullValue placeholder give null.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		QualityGrade qualityGrade = (QualityGrade) getObjectAt(row);
		switch (col) {
		case 0:
			return qualityGrade.getCode();
		case 1:
			// The description is looked up for the current language, and a grade with no
			// description in that language shows null.
			return qualityGrade.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : qualityGrade.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Column 1 is named "description" even though getValueAt reads it through getDescription
		// with a language.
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
