/*
 * Shows SurveyScore rows in four columns, of which the score is the one edited. For the score
 * cell, getValueAt builds a new JSurveyScore.SurveyScoreHelper each time, gives it the row's
 * question, selects the stored score and returns the helper's RBGroupDataModel. setValueAt writes
 * the selected value back onto the same SurveyScore object.
 */
package obvatia.models.customer;

import obvatia.bl.customer.SurveyScore;
import obvatia.forms.customer.JSurveyScore;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.swing.table.RBGroupDataModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SurveyScore rows: survey type question description, contact person name, score
 * (the question's five options, edited with radio buttons), timestamp. Its rows are the SurveyScore
 * objects themselves, which the table saves.
 */
public class SurveyScoreTableModel extends ABSEditableTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SurveyScore_Res");

	public SurveyScoreTableModel() {
		// Columns are added in the order that getValueAt and getColumnProperty index them, so
		// reordering these calls means changing both switches.
		addColumn(null, res.getString("colSurveyTypeQuestionDescription"), String.class, false, true);
		addColumn(null, res.getString("colContactPersonName"), String.class, false, true);
		addColumn(null, res.getString("Score"), RBGroupDataModel.class, true, true);
		addColumn(null, res.getString("colTimestamp"), Timestamp.class, false, true);
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row of any other type, or a null row, shows as empty in every column.
		if (!(getObjectAt(row) instanceof SurveyScore)) {
			return null;
		}
		SurveyScore surveyScore = (SurveyScore) getObjectAt(row);
		switch (col) {
		case 0:
			return surveyScore.getSurveyTypeQuestion() == null
					? null : surveyScore.getSurveyTypeQuestion().getDescription();
		case 1:
			return surveyScore.getContactPerson() == null ? null : surveyScore.getContactPerson().getName();
		case 2:
			// The helper is new on each call and is not kept, so a change reaches the row only
			// through setValueAt.
			JSurveyScore.SurveyScoreHelper score = new JSurveyScore.SurveyScoreHelper();
			score.setSurveyTypeQuestion(surveyScore.getSurveyTypeQuestion());
			score.getScoreModel().setSelectedValue(surveyScore.getScore());
			return score.getScoreModel();
		case 3:
			return surveyScore.getTimestamp();
		default:
			return null;
		}
	}

	/** the score chosen in the row's radio buttons */
	@Override
	public void setValueAt(Object value, int row, int col) {
		((SurveyScore) getObjectAt(row)).setScore(((RBGroupDataModel) value).getSelectedValue());
		// Sets the inherited edited flag, then notifies the table that this one cell changed. The
		// value must be an RBGroupDataModel and the row a SurveyScore, or the casts fail.
		isAnythingEdited = true;
		fireTableCellUpdated(row, col);
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "surveyTypeQuestion.description";
		case 1:
			return "contactPerson.name";
		default:
			return null;
		}
	}
}
