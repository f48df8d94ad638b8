/*
 * Describes a temporary stop of deliveries on one standard delivery line. The stop period can be
 * held as start and end dates, as separate week and year numbers, or as combined year-week
 * numbers. Three boolean flags and an int choice type are kept beside them. The class stores all
 * of these side by side and never derives one from another.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class TemporaryDeliveryStop extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; no value set here is checked.
	 */
	private int choiceType;
	private char dbFlag = ' ';
	private int dummy;
	/**
	 * The date fields are java.sql.Date. The setters accept any java.util.Date and copy its
	 * instant into a new java.sql.Date.
	 */
	private Date endDate;
	private StandardDeliveryLine standardDeliveryLine;
	private Date startDate;
	/**
	 * The three flags are independent booleans; nothing here stops more than one from being true
	 * at once.
	 */
	private boolean tempRentStopWeek;
	private boolean tempRentStopYearWeek;
	private boolean tempStopRentForDate;
	/**
	 * Week, year and year-week are separate ints. Setting one never updates the others, so callers
	 * must keep them consistent themselves.
	 */
	private int temporaryStopEndWeek;
	private int temporaryStopEndYear;
	private int temporaryStopEndYearWeek;
	private int temporaryStopStartWeek;
	private int temporaryStopStartYear;
	private int temporaryStopStartYearWeek;
	/**
	 * An int with no range check, like the other week numbers.
	 */
	private int yearlyStopReturnWeek;

	public TemporaryDeliveryStop() {
	}

	public TemporaryDeliveryStop(long id) {
		super(id);
	}

	public int getChoiceType() {
		return choiceType;
	}

	public void setChoiceType(int choiceType) {
		this.choiceType = choiceType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDummy() {
		return dummy;
	}

	public void setDummy(int dummy) {
		this.dummy = dummy;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		// A fresh copy is made, so later changes to the caller's Date do not alter this stop, and
		// a null argument clears the field. The getter returns the stored object itself.
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public boolean isTempRentStopWeek() {
		return tempRentStopWeek;
	}

	public void setTempRentStopWeek(boolean tempRentStopWeek) {
		this.tempRentStopWeek = tempRentStopWeek;
	}

	public boolean isTempRentStopYearWeek() {
		return tempRentStopYearWeek;
	}

	public void setTempRentStopYearWeek(boolean tempRentStopYearWeek) {
		this.tempRentStopYearWeek = tempRentStopYearWeek;
	}

	public boolean isTempStopRentForDate() {
		return tempStopRentForDate;
	}

	public void setTempStopRentForDate(boolean tempStopRentForDate) {
		this.tempStopRentForDate = tempStopRentForDate;
	}

	public int getTemporaryStopEndWeek() {
		return temporaryStopEndWeek;
	}

	public void setTemporaryStopEndWeek(int temporaryStopEndWeek) {
		this.temporaryStopEndWeek = temporaryStopEndWeek;
	}

	public int getTemporaryStopEndYear() {
		return temporaryStopEndYear;
	}

	public void setTemporaryStopEndYear(int temporaryStopEndYear) {
		this.temporaryStopEndYear = temporaryStopEndYear;
	}

	public int getTemporaryStopEndYearWeek() {
		return temporaryStopEndYearWeek;
	}

	public void setTemporaryStopEndYearWeek(int temporaryStopEndYearWeek) {
		this.temporaryStopEndYearWeek = temporaryStopEndYearWeek;
	}

	public int getTemporaryStopStartWeek() {
		return temporaryStopStartWeek;
	}

	public void setTemporaryStopStartWeek(int temporaryStopStartWeek) {
		this.temporaryStopStartWeek = temporaryStopStartWeek;
	}

	public int getTemporaryStopStartYear() {
		return temporaryStopStartYear;
	}

	public void setTemporaryStopStartYear(int temporaryStopStartYear) {
		this.temporaryStopStartYear = temporaryStopStartYear;
	}

	public int getTemporaryStopStartYearWeek() {
		return temporaryStopStartYearWeek;
	}

	public void setTemporaryStopStartYearWeek(int temporaryStopStartYearWeek) {
		this.temporaryStopStartYearWeek = temporaryStopStartYearWeek;
	}

	public int getYearlyStopReturnWeek() {
		return yearlyStopReturnWeek;
	}

	public void setYearlyStopReturnWeek(int yearlyStopReturnWeek) {
		this.yearlyStopReturnWeek = yearlyStopReturnWeek;
	}
}
