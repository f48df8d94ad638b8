/*
 * One question of a survey type: its description, up to five answer texts in fixed slots, a
 * question number and the category it belongs to. It reaches its survey type only through that
 * category, and setting the category does not add the question to any list.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class SurveyTypeQuestion extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a single space until a caller sets another flag character; the class itself never
	 * changes it.
	 */
	private char dbFlag = ' ';
	private String description;
	/**
	 * There are exactly five slots. A question with fewer answers leaves the rest null, and a
	 * sixth answer has no place here.
	 */
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private String option5;
	/**
	 * Stored as given; nothing here checks that numbers are unique or in order within a category.
	 */
	private int questionNumber;
	private SurveyTypeQuestionCategory surveyTypeQuestionCategory;

	public SurveyTypeQuestion() {
	}

	public SurveyTypeQuestion(long id) {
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

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public String getOption5() {
		return option5;
	}

	public void setOption5(String option5) {
		this.option5 = option5;
	}

	public int getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public SurveyTypeQuestionCategory getSurveyTypeQuestionCategory() {
		return surveyTypeQuestionCategory;
	}

	public void setSurveyTypeQuestionCategory(SurveyTypeQuestionCategory surveyTypeQuestionCategory) {
		this.surveyTypeQuestionCategory = surveyTypeQuestionCategory;
	}
}
