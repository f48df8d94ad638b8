/*
 * Maps QualityGrade rows onto eight columns. getColumnName, getColumnClass, getValueAt and
 * getColumnProperty all switch on the same indexes 0 to 7, so a column change means editing all
 * four and getColumnCount. Indexes outside 0 to 7 get an empty name, the String class, a null
 * value and a null property. The description column depends on ABSSettings' current language at
 * the moment a cell is read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of QualityGrade rows: code, description, priority, new garment, internal value
 * percentage, instruction, min weeks in use, max weeks in use.
 */
public class QualitygradeTableModel extends ABSPOTableModel {

	/**
	 * Resource bundle that supplies every column heading by key.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("QualityGrade_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colPriority");
		case 3:
			return res.getString("colNewGarment");
		case 4:
			return res.getString("colInternalValuePercentage");
		case 5:
			return res.getString("colInstruction");
		case 6:
			return res.getString("colMinWeeksInUse");
		case 7:
			return res.getString("colMaxWeeksInUse");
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
		case 2:
			// Priority and the two week limits are Integer, the new garment flag is Boolean and
			// the internal value percentage is Double, matching what getValueAt returns for them.
			return Integer.class;
		case 3:
			return Boolean.class;
		case 4:
			return Double.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a QualityGrade, null included, shows null in every column.
		if (!(getObjectAt(row) instanceof QualityGrade)) {
			return null;
		}
		QualityGrade qualityGrade = (QualityGrade) getObjectAt(row);
		switch (col) {
		case 0:
			return qualityGrade.getCode();
		case 1:
			// The language is read on each call, so a language change shows on the next repaint. A
			// grade with no description in that language shows null.
			return qualityGrade.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : qualityGrade.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return qualityGrade.getPriority();
		case 3:
			return qualityGrade.isNewGarment();
		case 4:
			return qualityGrade.getInternalValuePercentage();
		case 5:
			return qualityGrade.getInstruction();
		case 6:
			return qualityGrade.getMinWeeksInUse();
		case 7:
			return qualityGrade.getMaxWeeksInUse();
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
		case 2:
			return "priority";
		case 3:
			return "newGarment";
		case 4:
			return "internalValuePercentage";
		case 5:
			return "instruction";
		case 6:
			return "minWeeksInUse";
		case 7:
			return "maxWeeksInUse";
		default:
			return null;
		}
	}
}
