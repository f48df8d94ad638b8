/*
 * Presents SurveyTypeQuestionCategory objects as a one-column table. The column shows each
 * category's description under a header taken from the SurveyType_Res bundle, and getValueAt reads
 * the cell from the row object that the inherited getObjectAt supplies.
 */
package obvatia.models.customer;

import obvatia.bl.customer.SurveyTypeQuestionCategory;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of SurveyTypeQuestionCategory rows: the category.
 */
public class SurveyTypeQuestionCategoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SurveyType_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("Question_Categories");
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
		// Any row object that is not a SurveyTypeQuestionCategory, null included, shows an empty
		// cell instead of failing the cast below.
		if (!(getObjectAt(row) instanceof SurveyTypeQuestionCategory)) {
			return null;
		}
		SurveyTypeQuestionCategory surveyTypeQuestionCategory = (SurveyTypeQuestionCategory) getObjectAt(row);
		switch (col) {
		case 0:
			return surveyTypeQuestionCategory.getDescription();
		default:
			return null;
		}
	}
}
