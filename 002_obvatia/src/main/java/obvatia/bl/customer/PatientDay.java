/*
 * Records patients and patient days for one customer and distribution point in one period,
 * identified by year together with month and week, as a persistent child record. Every field is
 * set and read through plain accessors with no checks, and the dbFlag starts as a space.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class PatientDay extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the customer as a bare id rather than a Customer object, unlike the distribution point
	 * beside it.
	 */
	private long customerID;
	private char dbFlag = ' ';
	private DistributionPoint distributionPoint;
	/**
	 * Month, week and year are separate ints with no validation, so nothing here ties them
	 * together or checks their range.
	 */
	private int month;
	private int patientDays;
	private int patients;
	private int prevPatientDay;
	private int week;
	private int year;

	public PatientDay() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getPatientDays() {
		return patientDays;
	}

	public void setPatientDays(int patientDays) {
		this.patientDays = patientDays;
	}

	public int getPatients() {
		return patients;
	}

	public void setPatients(int patients) {
		this.patients = patients;
	}

	public void setPrevPatientDay(int prevPatientDay) {
		this.prevPatientDay = prevPatientDay;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
