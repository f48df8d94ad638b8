package obvatia.swing.calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The month a calendar shows and the order of day, month and year in a date as the user's
 * locale writes it; with the digit helpers the date field uses to check typed digits.
 */
public class ABSCalendarModel {

	private int year;
	private int month;
	private final int dayPos;
	private final int monthPos;
	private final int yearPos;

	public ABSCalendarModel(int year, int month) {
		this.year = year;
		this.month = month;
		String pattern = localPattern();
		int d = pattern.indexOf('d');
		int m = pattern.indexOf('M');
		int y = pattern.indexOf('y');
		dayPos = (d > m ? 1 : 0) + (d > y ? 1 : 0);
		monthPos = (m > d ? 1 : 0) + (m > y ? 1 : 0);
		yearPos = (y > d ? 1 : 0) + (y > m ? 1 : 0);
	}

	private static String localPattern() {
		DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		return f instanceof SimpleDateFormat ? ((SimpleDateFormat) f).toPattern() : "dd/MM/yyyy";
	}

	/**
	 * @return the character between day, month and year in the user's locale
	 */
	public static String getDateFieldsSeparator() {
		for (char c : localPattern().toCharArray()) {
			if (c != 'd' && c != 'M' && c != 'y' && c != ' ') {
				return String.valueOf(c);
			}
		}
		return "/";
	}

	/** @return 0, 1 or 2: where the day stands in a date */
	public int getDayPos() {
		return dayPos;
	}

	public int getMonthPos() {
		return monthPos;
	}

	public int getYearPos() {
		return yearPos;
	}

	public int getYear() {
		return year;
	}

	/** @return the month, 0 for January */
	public int getMonth() {
		return month;
	}

	/** Moves the month shown by the number of months (negative to go back). */
	public void addMonths(int months) {
		Calendar cal = new GregorianCalendar(year, month, 1);
		cal.add(Calendar.MONTH, months);
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
	}

	/** @return the number of days of the month (0 for January) in the year */
	public static int getDayMax(int year, int month) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** @return the tens digit of a two-digit number */
	public static int firstDigit2(int n) {
		return (n / 10) % 10;
	}

	/** @return the units digit of a number */
	public static int secDigit2(int n) {
		return n % 10;
	}

	/** @return the thousands digit of a four-digit year */
	public static int firstDigit4(int n) {
		return (n / 1000) % 10;
	}

	/**
	 * @return whether a number up to max can start with the digit, e.g. 0 or 1 for months
	 */
	public static boolean isValidFirstDigit(int digit, int max) {
		return digit >= 0 && digit <= max / 10;
	}
}
