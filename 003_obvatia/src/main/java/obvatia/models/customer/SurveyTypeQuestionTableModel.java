/*
 * Shows SurveyTypeQuestion objects, through the child-table base class, in seven columns: the
 * description, four option texts, the system user's name and the timestamp. Headers come from the
 * SurveyType_Res bundle. getValueAt reads each cell from the row object that getObjectAt returns,
 * and getColumnProperty maps the first five columns to property names of that object.
 */
package obvatia.models.customer;

import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SurveyTypeQuestion rows: description, option1, option2, option3, option4, system
 * user, timestamp.
 */
public class SurveyTypeQuestionTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SurveyType_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDescription");
		case 1:
			return res.getString("colOption1");
		case 2:
			return res.getString("colOption2");
		case 3:
			return res.getString("colOption3");
		case 4:
			return res.getString("colOption4");
		case 5:
			return res.getString("colSystemUser");
		case 6:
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
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row object of any other type, or null, yields null for every column.
		if (!(getObjectAt(row) instanceof SurveyTypeQuestion)) {
			return null;
		}
		SurveyTypeQuestion surveyTypeQuestion = (SurveyTypeQuestion) getObjectAt(row);
		switch (col) {
		case 0:
			return surveyTypeQuestion.getDescription();
		case 1:
			return surveyTypeQuestion.getOption1();
		case 2:
			return surveyTypeQuestion.getOption2();
		case 3:
			return surveyTypeQuestion.getOption3();
		case 4:
			return surveyTypeQuestion.getOption4();
		case 5:
			// The row stores only a user ID, so the display name is fetched through the
			// application server proxy on every read of this cell and is not cached here.
			return ProxyAppServer.getInstance().getSysUserName(surveyTypeQuestion.getSystemUserID());
		case 6:
			return surveyTypeQuestion.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Columns 0 to 4 map to properties of SurveyTypeQuestion. The user-name and timestamp columns
	 * return null, which means they have no property name.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "description";
		case 1:
			return "option1";
		case 2:
			return "option2";
		case 3:
			return "option3";
		case 4:
			return "option4";
		default:
			return null;
		}
	}
}
