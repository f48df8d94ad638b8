/*
 * Holds one calendar day as a Date. The Date is built from year, month and day through the
 * instance's own Calendar, and toString gives the day-of-month number.
 */
package obvatia.swing.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Class represents day in Calendar
 * 
 */
public class ABSCalendarCellModel {

	private Date dayOfMonth;

	private Calendar cal = Calendar.getInstance();

	public ABSCalendarCellModel(int year, int month, int day) {
		setDay(year, month, day);
	}

	public Date getDay() {
		return dayOfMonth;
	}

	private void setCalendar() {
		cal.setTime(dayOfMonth);
	}

	private void setDay(int year, int month, int day) {
		// The month is zero-based. Calendar is lenient by default, so month 12 rolls over to
		// January of the next year. The time of day stays at the moment of creation.
		cal.set(year, month, day);
		dayOfMonth = cal.getTime();
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(dayOfMonth);
	}

	@Override
	public String toString() {
		// Resets cal from the stored Date before reading the day number.
		setCalendar();
		return String.valueOf(cal.get(Calendar.DATE));
	}
}
