package obvatia.models.customer;

import obvatia.bl.customer.SurveyScore;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SurveyScore rows: survey type question description, contact person name, system
 * user, timestamp.
 */
public class SurveyScoreTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SurveyScore_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSurveyTypeQuestionDescription");
		case 1:
			return res.getString("colContactPersonName");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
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
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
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
			return ProxyAppServer.getInstance().getSysUserName(surveyScore.getSystemUserID());
		case 3:
			return surveyScore.getTimestamp();
		default:
			return null;
		}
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
