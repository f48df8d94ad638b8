/*
 * Holds a survey definition: a code and description, a frequency, an active flag and a flag for
 * adding the survey to new customers, together with the lists of its question categories and
 * questions. Categories point back to a SurveyType, but nothing here keeps those lists and the
 * back references in step.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class SurveyType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw lists with no element type, null until set. The getters hand out the stored list itself,
	 * so changes made through them change this survey type.
	 */
	private ArrayList allSurveyTypeQuestionCategories;
	private ArrayList allSurveyTypeQuestions;
	private String code;
	private String description;
	/**
	 * No unit or range is enforced; the value is stored as given, including zero or negative
	 * numbers.
	 */
	private int frequency;
	private boolean active;
	private boolean autoAddNewCustomer;

	public SurveyType() {
	}

	public SurveyType(long id) {
		super(id);
	}

	public ArrayList getAllSurveyTypeQuestionCategories() {
		return allSurveyTypeQuestionCategories;
	}

	public ArrayList getAllSurveyTypeQuestions() {
		return allSurveyTypeQuestions;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFrequency() {
		return frequency;
	}

	public String getDescription() {
		return description;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setAllSurveyTypeQuestionCategories(ArrayList allSurveyTypeQuestionCategories) {
		this.allSurveyTypeQuestionCategories = allSurveyTypeQuestionCategories;
	}

	public void setAllSurveyTypeQuestions(ArrayList allSurveyTypeQuestions) {
		this.allSurveyTypeQuestions = allSurveyTypeQuestions;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** whether a new customer gets the survey type (JCustomerAction.putDefaultValues) */
	public boolean isAutoAddNewCustomer() {
		return autoAddNewCustomer;
	}

	public void setAutoAddNewCustomer(boolean autoAddNewCustomer) {
		this.autoAddNewCustomer = autoAddNewCustomer;
	}
}
