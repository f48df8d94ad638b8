/*
 * A grouping of questions inside one survey type, holding a description, a reference to that
 * SurveyType and a flag character.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class SurveyTypeQuestionCategory extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to a space; only setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private String description;
	private SurveyType surveyType;

	public SurveyTypeQuestionCategory() {
	}

	public SurveyTypeQuestionCategory(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public SurveyType getSurveyType() {
		return surveyType;
	}

	public void setSurveyType(SurveyType surveyType) {
		this.surveyType = surveyType;
	}
}
