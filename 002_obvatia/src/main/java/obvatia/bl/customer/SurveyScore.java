/*
 * Persistent score given for one survey question, linked to a customer, a ContactPerson and a
 * free-text contact name; nothing here requires any of them to be set. The score is a plain int
 * with no range check. Only a no-argument constructor exists, and all fields start as null or
 * zero.
 */
package obvatia.bl.customer;

import java.util.Date;

import obvatia.bl.PersistentObject;

public class SurveyScore extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date surveyDate;

	private ContactPerson contactPerson;
	private Customer customer;
	private String randomSurveyContactPerson;
	private int score;
	private SurveyTypeQuestion surveyTypeQuestion;

	public SurveyScore() {
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Date getSurveyDate() {
		return surveyDate;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getRandomSurveyContactPerson() {
		return randomSurveyContactPerson;
	}

	public void setRandomSurveyContactPerson(String randomSurveyContactPerson) {
		this.randomSurveyContactPerson = randomSurveyContactPerson;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public SurveyTypeQuestion getSurveyTypeQuestion() {
		return surveyTypeQuestion;
	}

	public void setSurveyTypeQuestion(SurveyTypeQuestion surveyTypeQuestion) {
		this.surveyTypeQuestion = surveyTypeQuestion;
	}

	/**
	 * Stores the caller's Date itself, so later changes to that object show through getSurveyDate.
	 */
	public void setSurveyDate(Date surveyDate) {
		this.surveyDate = surveyDate;
	}
}
