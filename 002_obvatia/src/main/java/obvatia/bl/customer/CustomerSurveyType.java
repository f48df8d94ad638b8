/*
 * Records a survey schedule: the survey type, a contact person, a responsible employee, the last
 * and next survey dates and an interval, plus a one-character database flag that starts blank.
 * Both dates are stored as new java.sql.Date objects built from whatever java.util.Date the caller
 * passes. Nothing here computes the next date from the last date and the interval; each value is
 * set on its own.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;

public class CustomerSurveyType extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ContactPerson contactPerson;
	private Customer customer;
	private char dbFlag = ' ';
	private Employee employee;
	private Date lastSurveyDate;
	private Date nextSurveyDate;
	/**
	 * Starts at 0. No unit is fixed here, and no method uses it to derive nextSurveyDate.
	 */
	private int surveyInterval;
	private SurveyType surveyType;

	public CustomerSurveyType() {
	}

	public CustomerSurveyType(long id) {
		super(id);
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

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	/**
	 * Returns the stored object itself, so a caller who mutates it changes this record.
	 */
	public Date getLastSurveyDate() {
		return lastSurveyDate;
	}

	/**
	 * Accepts any java.util.Date, including a java.sql.Date or Timestamp, and stores a new
	 * java.sql.Date with the same millisecond value. Later changes to the caller's object
	 * therefore do not reach this field. Passing null clears it.
	 */
	public void setLastSurveyDate(java.util.Date lastSurveyDate) {
		this.lastSurveyDate = lastSurveyDate == null ? null : new Date(lastSurveyDate.getTime());
	}

	public Date getNextSurveyDate() {
		return nextSurveyDate;
	}

	/**
	 * Follows the same copying rule as setLastSurveyDate: the field gets a fresh java.sql.Date, or
	 * null.
	 */
	public void setNextSurveyDate(java.util.Date nextSurveyDate) {
		this.nextSurveyDate = nextSurveyDate == null ? null : new Date(nextSurveyDate.getTime());
	}

	public int getSurveyInterval() {
		return surveyInterval;
	}

	public void setSurveyInterval(int surveyInterval) {
		this.surveyInterval = surveyInterval;
	}

	public SurveyType getSurveyType() {
		return surveyType;
	}

	public void setSurveyType(SurveyType surveyType) {
		this.surveyType = surveyType;
	}
}
