/*
 * Describes a temporary rent stop on one standard delivery line, with the period held both as
 * dates and as week, year and year-week numbers. It has the same date and week fields as
 * TemporaryDeliveryStop but none of its flags, choice type or yearly return week.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class TemporaryRentStop extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private int dummy;
	/**
	 * Unlike TemporaryDeliveryStop, the date setters take java.sql.Date and keep the caller's
	 * object without copying. Changes to that object therefore show through the getters.
	 */
	private Date endDate;
	private StandardDeliveryLine standardDeliveryLine;
	private Date startDate;
	/**
	 * The week, year and year-week values are independent ints; nothing derives or checks one
	 * against another.
	 */
	private int temporaryStopEndWeek;
	private int temporaryStopEndYear;
	private int temporaryStopEndYearWeek;
	private int temporaryStopStartWeek;
	private int temporaryStopStartYear;
	private int temporaryStopStartYearWeek;

	public TemporaryRentStop() {
	}

	public TemporaryRentStop(long id) {
		super(id);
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

	/**
	 * Only assigns the reference; the line is not told about this stop.
	 */
	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

	public Date getStartDate() {
		return startDate;
	}

	public int getTemporaryStopEndWeek() {
		return temporaryStopEndWeek;
	}

	public int getTemporaryStopEndYear() {
		return temporaryStopEndYear;
	}

	public int getTemporaryStopEndYearWeek() {
		return temporaryStopEndYearWeek;
	}

	public int getTemporaryStopStartWeek() {
		return temporaryStopStartWeek;
	}

	public int getTemporaryStopStartYear() {
		return temporaryStopStartYear;
	}

	public int getTemporaryStopStartYearWeek() {
		return temporaryStopStartYearWeek;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setTemporaryStopEndWeek(int temporaryStopEndWeek) {
		this.temporaryStopEndWeek = temporaryStopEndWeek;
	}

	public void setTemporaryStopEndYear(int temporaryStopEndYear) {
		this.temporaryStopEndYear = temporaryStopEndYear;
	}

	public void setTemporaryStopEndYearWeek(int temporaryStopEndYearWeek) {
		this.temporaryStopEndYearWeek = temporaryStopEndYearWeek;
	}

	public void setTemporaryStopStartWeek(int temporaryStopStartWeek) {
		this.temporaryStopStartWeek = temporaryStopStartWeek;
	}

	public void setTemporaryStopStartYear(int temporaryStopStartYear) {
		this.temporaryStopStartYear = temporaryStopStartYear;
	}

	public void setTemporaryStopStartYearWeek(int temporaryStopStartYearWeek) {
		this.temporaryStopStartYearWeek = temporaryStopStartYearWeek;
	}

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}
}
