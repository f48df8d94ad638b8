package obvatia.util;

import java.awt.Color;
import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ValidateEmailException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Shared helpers: dates in the program's conventions, padding and formatting of texts, numbers,
 * SQL IN lists, files and processes.
 * <p>
 * Conventions: an "ABS" day of week runs 1 (Monday) to 7 (Sunday); an "ABS" month runs 1 to 12;
 * weeks are ISO weeks (Monday first, week 1 holds the first Thursday). Dates travel as long
 * milliseconds, 0 standing for no date. Dates that are returned are java.sql.Date at midnight.
 */
public final class ABSUtil {

	private static final Logger logger = Logger.getLogger(ABSUtil.class);

	/** Upgrade scripts by build hash: filled by the database tool where it knows them. */
	public static final Map<String, Object> hashToRevision = new HashMap<>();
	/** Processes are scheduled by the plant process scheduler. */
	public static boolean newSchedulingMechanism = true;

	private static boolean checkForAvailableMemoryDuringDeserialization;

	/** Where a stack frame is looked for by isCalledBy. */
	public enum CalledByType { METHOD, CLASS }

	/** Which program an SNMP agent reports for. */
	public enum AbsSnmpAgentType { APPSERVER, REPORTSERVER }

	/** A boolean that a called method can set for its caller. */
	public static class MyBoolean {
		private boolean value;

		public MyBoolean() {
		}

		public boolean getValue() {
			return value;
		}

		public void setValue(boolean value) {
			this.value = value;
		}
	}

	/** Orders objects by their position in a given list of allowed objects; unknown ones last. */
	public static class MyFlagComparator implements Comparator<Object> {
		private final List<?> order;

		public MyFlagComparator(List<?> order) {
			this.order = order;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return Integer.compare(position(o1), position(o2));
		}

		private int position(Object o) {
			int i = order == null ? -1 : order.indexOf(o);
			return i < 0 ? Integer.MAX_VALUE : i;
		}
	}

	private ABSUtil() {
	}

	/* ======================================================================= dates */

	private static Calendar cal(Date date) {
		Calendar c = new GregorianCalendar();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		c.setTime(date);
		return c;
	}

	private static Calendar calClear(Date date) {
		Calendar c = cal(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static java.sql.Date sql(Calendar c) {
		return new java.sql.Date(c.getTimeInMillis());
	}

	/** The date at midnight. */
	public static java.sql.Date getDateClear(Date date) {
		return date == null ? null : sql(calClear(date));
	}

	public static long getDateWithoutTime(long millis) {
		return calClear(new Date(millis)).getTimeInMillis();
	}

	public static java.sql.Date getTruncSysdate() {
		return getDateClear(new Date());
	}

	public static java.sql.Date getABSMaxDate() {
		return getDateFromYearMonthDay(2099, 11, 31);
	}

	public static java.sql.Date getABSMinDate() {
		return getDateFromYearMonthDay(1900, 0, 1);
	}

	/** The date that stands for "no date" where a column may not be null. */
	public static java.sql.Date getABSNullDate() {
		return getABSMinDate();
	}

	public static Timestamp getABSMaxTimestamp() {
		return new Timestamp(getABSMaxDate().getTime());
	}

	public static Timestamp getABSMinTimestamp() {
		return new Timestamp(getABSMinDate().getTime());
	}

	/** Milliseconds of the date; 0 for null. */
	public static long fromDateToLong(Date date) {
		return date == null ? 0 : date.getTime();
	}

	/** The date of the milliseconds; null for 0. */
	public static java.sql.Date fromLongToDate(long millis) {
		return millis == 0 ? null : new java.sql.Date(millis);
	}

	public static java.sql.Date fromLongToDate(Long millis) {
		return millis == null ? null : fromLongToDate(millis.longValue());
	}

	public static Time fromLongToTime(long millis) {
		return new Time(millis);
	}

	public static Time fromLongToTime(Long millis) {
		return millis == null ? null : new Time(millis);
	}

	public static long fromTimeToLong(Time time) {
		return time == null ? 0 : time.getTime();
	}

	public static Timestamp fromLongToTimestamp(long millis) {
		return millis == 0 ? null : new Timestamp(millis);
	}

	public static long fromTimestampToLong(Timestamp ts) {
		return ts == null ? 0 : ts.getTime();
	}

	public static java.sql.Date fromTimestampToDate(Timestamp ts) {
		return ts == null ? null : getDateClear(ts);
	}

	public static Calendar fromDateToCalendar(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public static ArrayList<Long> fromDateListToLongList(List<? extends Date> dates) {
		ArrayList<Long> result = new ArrayList<>();
		if (dates != null) {
			for (Date d : dates) {
				result.add(fromDateToLong(d));
			}
		}
		return result;
	}

	public static ArrayList<java.sql.Date> fromLongListToDateList(List<Long> longs) {
		ArrayList<java.sql.Date> result = new ArrayList<>();
		if (longs != null) {
			for (Long l : longs) {
				result.add(fromLongToDate(l));
			}
		}
		return result;
	}

	/** Compares the days of two dates (time ignored); an unset date equals none: null comes before any date, and two nulls give -1. */
	public static int compareSQLDates(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return d1 == null ? -1 : 1;
		}
		return Long.signum(calClear(d1).getTimeInMillis() - calClear(d2).getTimeInMillis());
	}

	/** Compares year and month of two dates. */
	public static int compareSQLDateMonths(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return d1 == d2 ? 0 : d1 == null ? -1 : 1;
		}
		Calendar c1 = cal(d1);
		Calendar c2 = cal(d2);
		return Integer.signum((c1.get(Calendar.YEAR) * 12 + c1.get(Calendar.MONTH)) - (c2.get(Calendar.YEAR) * 12 + c2.get(Calendar.MONTH)));
	}

	/** Compares two timestamps; withTime false compares the days only. */
	public static int compareTimestamps(Timestamp t1, Timestamp t2, boolean withTime) {
		if (!withTime) {
			return compareSQLDates(t1, t2);
		}
		if (t1 == null || t2 == null) {
			return t1 == t2 ? 0 : t1 == null ? -1 : 1;
		}
		return Integer.signum(t1.compareTo(t2));
	}

	/** Compares the times of day. */
	public static int compareTimes(Time t1, Time t2) {
		if (t1 == null || t2 == null) {
			return t1 == t2 ? 0 : t1 == null ? -1 : 1;
		}
		return Integer.signum(t1.toString().compareTo(t2.toString()));
	}

	public static java.sql.Date getDatePlusDays(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static java.sql.Date getDatePlusWeeks(Date date, int weeks) {
		return add(date, Calendar.DAY_OF_MONTH, 7 * weeks);
	}

	public static java.sql.Date getDatePlusMonths(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static java.sql.Date getDatePlusYears(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	private static java.sql.Date add(Date date, int field, int amount) {
		if (date == null) {
			return null;
		}
		Calendar c = calClear(date);
		c.add(field, amount);
		return sql(c);
	}

	public static Timestamp getDateTimePlusMillis(Timestamp ts, int millis) {
		return new Timestamp(ts.getTime() + millis);
	}

	/** The day before date, days times. */
	public static java.sql.Date getPrevDayBeforeDate(Date date, int days) {
		return getDatePlusDays(date, -days);
	}

	/** The first date after date that falls on the given Java day of week. */
	public static java.sql.Date getNextDayAfterDate(Date date, int javaDayOfWeek) {
		Calendar c = calClear(date);
		do {
			c.add(Calendar.DAY_OF_MONTH, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) != javaDayOfWeek);
		return sql(c);
	}

	/** The last Sunday before date. */
	public static java.sql.Date getPrevEndOfWeekBeforeDate(Date date) {
		Calendar c = calClear(date);
		do {
			c.add(Calendar.DAY_OF_MONTH, -1);
		} while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
		return sql(c);
	}

	/** Calendar date; month 0 to 11 as in java.util.Calendar. */
	public static java.sql.Date getDateFromYearMonthDay(int year, int month, int day) {
		Calendar c = calClear(new Date());
		c.clear();
		c.set(year, month, day);
		return sql(c);
	}

	/**
	 * The date of the Java day of week in the ISO week of the year. Day 0, the day before the first day of a week that
	 * starts on Sunday (1), ends the week that this week's Sunday starts: six days after it, outside the ISO week.
	 */
	public static java.sql.Date getDateFromYearWeekDay(int year, int week, int javaDayOfWeek) {
		Calendar c = calClear(new Date());
		c.clear();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		c.setWeekDate(year, week, Math.max(javaDayOfWeek, Calendar.SUNDAY));
		if (javaDayOfWeek < Calendar.SUNDAY)
			c.add(Calendar.DAY_OF_MONTH, 7 + javaDayOfWeek - Calendar.SUNDAY);
		return sql(c);
	}

	public static java.sql.Date getDateFromYearWeekDayClear(int year, int week, int javaDayOfWeek) {
		return getDateFromYearWeekDay(year, week, javaDayOfWeek);
	}

	public static java.sql.Date getFirstDateOfWeek(int year, int week) {
		return getDateFromYearWeekDay(year, week, Calendar.MONDAY);
	}

	public static java.sql.Date getLastDateOfWeek(int year, int week) {
		return getDateFromYearWeekDay(year, week, Calendar.SUNDAY);
	}

	/** The Sunday of the ISO week of the year. */
	public static java.sql.Date getLastWeekDate(int year, int week) {
		return getLastDateOfWeek(year, week);
	}

	/** The last day of the month; month 0 to 11, as getDateFromYearMonthDay takes it. */
	public static java.sql.Date getLastMonthDate(int year, int month) {
		return getDateLastDayOfMonth(getDateFromYearMonthDay(year, month, 1));
	}

	/** The last day of the month of date. */
	public static java.sql.Date getLastMonthDate(Date date) {
		return getDateLastDayOfMonth(date);
	}

	public static java.sql.Date getFirstDateOfYear(int year) {
		return getDateFromYearMonthDay(year, 0, 1);
	}

	public static java.sql.Date getDateFirstDayOfMonth(Date date) {
		Calendar c = calClear(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return sql(c);
	}

	public static java.sql.Date getDateLastDayOfMonth(Date date) {
		Calendar c = calClear(date);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return sql(c);
	}

	/** The Monday of the week of date. */
	public static java.sql.Date getDateFirstDayOfWeek(Date date) {
		Calendar c = calClear(date);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return sql(c);
	}

	/** The Sunday of the week of date. */
	public static java.sql.Date getDateLastDayOfWeek(Date date) {
		Calendar c = calClear(date);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return sql(c);
	}

	public static java.sql.Date getDateABSFirstDayOfWeek(Date date) {
		return getDateFirstDayOfWeek(date);
	}

	public static java.sql.Date getDateABSLastDayOfWeek(Date date) {
		return getDateLastDayOfWeek(date);
	}

	/** The Java day of week that ends a week: Sunday. */
	public static int getLastDayOfWeek() {
		return Calendar.SUNDAY;
	}

	/** 1 Monday ... 7 Sunday. */
	public static int getABSDayOfWeek(Date date) {
		return fromJavaToABSDayOfWeek(cal(date).get(Calendar.DAY_OF_WEEK));
	}

	public static int getJAVADayOfWeek(Date date) {
		return cal(date).get(Calendar.DAY_OF_WEEK);
	}

	public static int fromABSToJavaDayOfWeek(int absDay) {
		return absDay % 7 + 1;
	}

	public static int fromJavaToABSDayOfWeek(int javaDay) {
		return javaDay == Calendar.SUNDAY ? 7 : javaDay - 1;
	}

	/** ABS month 1 to 12 to Calendar month 0 to 11. */
	public static int fromABSToJavaMonth(int absMonth) {
		return absMonth - 1;
	}

	/** The names (English, Monday first) of the ABS days in the list. */
	public static ArrayList<String> fromIntegerToDay(List<Integer> absDays) {
		String[] names = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
		ArrayList<String> result = new ArrayList<>();
		if (absDays != null) {
			for (Integer d : absDays) {
				if (d != null && d >= 1 && d <= 7) {
					result.add(names[d - 1]);
				}
			}
		}
		return result;
	}

	/** The short English name of an ABS day. */
	public static String getDayOfTheWeek(int absDay) {
		String[] names = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
		return absDay >= 1 && absDay <= 7 ? names[absDay - 1] : "";
	}

	public static int getDayOfMonth(Date date) {
		return cal(date).get(Calendar.DAY_OF_MONTH);
	}

	/** ISO week number. */
	public static int getWeekNumber(Date date) {
		return cal(date).get(Calendar.WEEK_OF_YEAR);
	}

	/** The year the ISO week of date belongs to. */
	public static int getYearNumberOfWeek(Date date) {
		return cal(date).getWeekYear();
	}

	/** {year of week, week}. */
	public static int[] getYearWeekNumber(Date date) {
		return new int[] { getYearNumberOfWeek(date), getWeekNumber(date) };
	}

	/** Month 1 to 12. */
	public static int getMonthNumber(Date date) {
		return cal(date).get(Calendar.MONTH) + 1;
	}

	/** The month 1 to 12 of the Thursday of the week of date. */
	public static int getMonthNumberOfWeek(Date date) {
		Calendar c = calClear(date);
		c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
		return c.get(Calendar.MONTH) + 1;
	}

	public static int getYearNumber(Date date) {
		return cal(date).get(Calendar.YEAR);
	}

	public static int getYearNumberOfMonth(Date date) {
		return getYearNumber(date);
	}

	public static int getWeekofMonth(Date date) {
		return cal(date).get(Calendar.WEEK_OF_MONTH);
	}

	/** The number of ISO weeks of the year (52 or 53). */
	public static int getWeeksInYear(int year) {
		return getWeekNumber(getDateFromYearMonthDay(year, 11, 28));
	}

	public static int getWeeksInYear(int year, Locale locale) {
		return getWeeksInYear(year);
	}

	public static int getWeeksInYear(Date date) {
		return getWeeksInYear(getYearNumberOfWeek(date));
	}

	public static int getMaxDayOfMonth(int year, int javaMonth) {
		return getNoOfDaysOfMonth(getDateFromYearMonthDay(year, javaMonth, 1));
	}

	public static int getNoOfDaysOfMonth(Date date) {
		return cal(date).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** How often the Java day of week occurs in the month of date. */
	public static int getNoOfWeekdayOfMonth(Date date, int javaDayOfWeek) {
		Calendar c = calClear(getDateFirstDayOfMonth(date));
		int month = c.get(Calendar.MONTH);
		int n = 0;
		while (c.get(Calendar.MONTH) == month) {
			if (c.get(Calendar.DAY_OF_WEEK) == javaDayOfWeek) {
				n++;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return n;
	}

	/** Days from d1 to d2, ignoring the time (negative when d2 is before d1). */
	public static int getDaysBetween(Date d1, Date d2) {
		return (int) Math.round((calClear(d2).getTimeInMillis() - calClear(d1).getTimeInMillis()) / 86400000.0);
	}

	public static int getNoDaysInBetween(Date d1, Date d2) {
		// no days between a date not set yet (a new record's) and another
		if (d1 == null || d2 == null)
			return 0;
		return Math.abs(getDaysBetween(d1, d2));
	}

	public static int getNegDaysBetween(Date d1, Date d2) {
		return getDaysBetween(d1, d2);
	}

	public static long getNoHoursInBetween(Date d1, Date d2) {
		return Math.abs(d2.getTime() - d1.getTime()) / 3600000L;
	}

	/** Whole weeks from d1 to d2. */
	public static int getNoWeeksInBetween(Date d1, Date d2) {
		return getDaysBetween(getDateFirstDayOfWeek(d1), getDateFirstDayOfWeek(d2)) / 7;
	}

	public static int getNoWeeksInBetween(int year1, int week1, int year2, int week2) {
		return getNoWeeksInBetween(getFirstDateOfWeek(year1, week1), getFirstDateOfWeek(year2, week2));
	}

	/** The number of week ends (Sundays) after d1 up to and including d2. */
	public static int getNoWeeksEndsInBetween(Date d1, Date d2) {
		int n = 0;
		for (Calendar c = calClear(getDatePlusDays(d1, 1)); !c.getTime().after(d2); c.add(Calendar.DAY_OF_MONTH, 1)) {
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				n++;
			}
		}
		return n;
	}

	/** Whole months from d1 to d2. */
	public static int getMonthInBetween(Date d1, Date d2) {
		Calendar c1 = cal(d1);
		Calendar c2 = cal(d2);
		return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
	}

	/** Every Sunday from start to end (ends of weeks in the period). */
	public static ArrayList<Date> calculateAllEndOfWeekDates(Date start, Date end) {
		ArrayList<Date> result = new ArrayList<>();
		for (Date d = getDateLastDayOfWeek(start); compareSQLDates(d, end) <= 0; d = getDatePlusWeeks(d, 1)) {
			if (compareSQLDates(d, start) >= 0) {
				result.add(d);
			}
		}
		return result;
	}

	/** Every day from start to end as "yyyy-MM-dd". */
	public static ArrayList<String> calculateAllDatesInPeriodToString(Date start, Date end) {
		ArrayList<String> result = new ArrayList<>();
		for (java.sql.Date d = getDateClear(start); compareSQLDates(d, end) <= 0; d = getDatePlusDays(d, 1)) {
			result.add(d.toString());
		}
		return result;
	}

	/** The dates from start to end that fall on the Java day of week (7 = every Saturday). */
	public static ArrayList<Date> getWeekDayOccurrencesInInterval(Date start, Date end, int javaDayOfWeek) {
		ArrayList<Date> result = new ArrayList<>();
		for (Calendar c = calClear(start); !c.getTime().after(end); c.add(Calendar.DAY_OF_MONTH, 1)) {
			if (c.get(Calendar.DAY_OF_WEEK) == javaDayOfWeek) {
				result.add(sql(c));
			}
		}
		return result;
	}

	public static boolean containsDate(Collection<? extends Date> dates, Date date) {
		if (dates != null) {
			for (Date d : dates) {
				if (compareSQLDates(d, date) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the periods [s1,e1] and [s2,e2] share a moment (null end: open). */
	public static boolean doOverLap(Date s1, Date e1, Date s2, Date e2) {
		return (e2 == null || !s1.after(e2)) && (e1 == null || !s2.after(e1));
	}

	/** As doOverLap, comparing days only. */
	public static boolean doOverLapSQL(Date s1, Date e1, Date s2, Date e2) {
		return (e2 == null || compareSQLDates(s1, e2) <= 0) && (e1 == null || compareSQLDates(s2, e1) <= 0);
	}

	/** True when today lies in [active, inactive) (null inactive: open). */
	public static boolean isActive(Date active, Date inactive) {
		Date today = getTruncSysdate();
		return (active == null || compareSQLDates(active, today) <= 0) && (inactive == null || compareSQLDates(inactive, today) > 0);
	}

	public static java.sql.Date getMaxDate(Date d1, Date d2) {
		return getDateClear(compareSQLDates(d1, d2) >= 0 ? d1 : d2);
	}

	public static java.sql.Date getMinDate(Date d1, Date d2) {
		return getDateClear(compareSQLDates(d1, d2) <= 0 ? d1 : d2);
	}

	public static java.sql.Date getMaxDateNoMessage(Date d1, Date d2) {
		return getMaxDate(d1, d2);
	}

	/** The later date; a null one is ignored. */
	public static java.sql.Date getMaxDateAcceptNull(Date d1, Date d2) {
		return d1 == null ? getDateClear(d2) : d2 == null ? getDateClear(d1) : getMaxDate(d1, d2);
	}

	/** The earlier date; a null one is ignored. */
	public static java.sql.Date getMinDateAcceptNull(Date d1, Date d2) {
		return d1 == null ? getDateClear(d2) : d2 == null ? getDateClear(d1) : getMinDate(d1, d2);
	}

	/** The next date from tomorrow on that falls on the ABS driving day. */
	public static java.sql.Date getNextDateForDrivingDay(long absDay) {
		return getNextDayAfterDate(getTruncSysdate(), fromABSToJavaDayOfWeek((int) absDay));
	}

	/**
	 * The due date limits of the aging columns of a statement, as the report parameter row that
	 * carries them in dateValue1..5: for method 1 (per month) the last days of the month of dueDate
	 * and of the 4 months before it, newest first; otherwise the dates 30, 60, 90 and 120 days
	 * before dueDate. With endOfMonth false the first days of the months.
	 */
	public static ReportParam fillDateValuesForAggingMethodPerMonth(Date dueDate, int agingMethod, boolean endOfMonth) {
		Date[] result = new Date[5];
		for (int i = 0; i < result.length; i++) {
			if (agingMethod == 1) {
				Date m = getDatePlusMonths(getDateFirstDayOfMonth(dueDate), -i);
				result[i] = endOfMonth ? getDateLastDayOfMonth(m) : m;
			} else {
				result[i] = getDatePlusDays(dueDate, -30 * i);
			}
		}
		ReportParam rp = new ReportParam();
		rp.setDateValue1(result[0]);
		rp.setDateValue2(result[1]);
		rp.setDateValue3(result[2]);
		rp.setDateValue4(result[3]);
		rp.setDateValue5(result[4]);
		return rp;
	}

	public static ReportParam fillDateValuesForAggingMethodPerMonth(Date dueDate, int agingMethod) {
		return fillDateValuesForAggingMethodPerMonth(dueDate, agingMethod, true);
	}

	public static int getHourOfDay(Date date) {
		return cal(date).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		return cal(date).get(Calendar.MINUTE);
	}

	public static int getSecond(Date date) {
		return cal(date).get(Calendar.SECOND);
	}

	public static int getMillisecond(Date date) {
		return cal(date).get(Calendar.MILLISECOND);
	}

	/** The day of date with the time of day of time. */
	public static Timestamp getSQLTimestamp(Date date, Time time) {
		return getSQLTimestamp(date, time, 0);
	}

	/** As getSQLTimestamp(date, time) plus the given milliseconds. */
	public static Timestamp getSQLTimestamp(Date date, Time time, int millis) {
		Calendar c = calClear(date);
		if (time != null) {
			Calendar t = cal(time);
			c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, t.get(Calendar.SECOND));
		}
		return new Timestamp(c.getTimeInMillis() + millis);
	}

	/** The day of date with the current time of day. */
	public static Timestamp getTimestampForDateWithSystemTime(Date date) {
		return getSQLTimestamp(date, new Time(System.currentTimeMillis()));
	}

	public static Timestamp getTimestampNoHours(Timestamp ts) {
		return ts == null ? null : new Timestamp(calClear(ts).getTimeInMillis());
	}

	public static Timestamp removeMilliseconds(Timestamp ts) {
		return ts == null ? null : new Timestamp(ts.getTime() / 1000 * 1000);
	}

	/** "ddMMyyyy" followed by the time "HHmm" or "HHmmss" (separators ignored) as a timestamp. */
	public static Timestamp getTimestampFromString(String s) throws ParseException {
		return parseDigits(s, "ddMMyyyy");
	}

	/** "yyyyMMdd" followed by the time "HHmm" or "HHmmss" (separators ignored) as a timestamp. */
	public static Timestamp getTimestampFromString2(String s) throws ParseException {
		return parseDigits(s, "yyyyMMdd");
	}

	private static Timestamp parseDigits(String s, String datePattern) throws ParseException {
		String digits = s == null ? "" : s.replaceAll("\\D", "");
		String pattern = datePattern + (digits.length() >= 14 ? "HHmmss" : digits.length() >= 12 ? "HHmm" : "");
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		return new Timestamp(f.parse(digits.substring(0, Math.min(digits.length(), pattern.length()))).getTime());
	}

	/** "yyyyMMddHHmmss"; null for none (a plant process that never ran). */
	public static String getTimestampToString(Timestamp ts) {
		return ts == null ? null : new SimpleDateFormat("yyyyMMddHHmmss").format(ts);
	}

	/** "yyyyMMddHHmmssSSS". */
	public static String getTimestampMsToString(Timestamp ts) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(ts);
	}

	public static String getCurrentDateTimeToString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "yyyyMMdd" of today. */
	public static String getCurrentDateToString() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" of now. */
	public static String getDateTime() {
		return getCurrentDateTimeToString();
	}

	/** "yyMMdd". */
	public static String getYYMMDD(Date date) {
		return new SimpleDateFormat("yyMMdd").format(date);
	}

	/** Two digits of the year of the week and two of the week: "2403". */
	public static String getYYWK(Date date) {
		return fill2chars(String.valueOf(getYearNumberOfWeek(date) % 100)) + fill2chars(String.valueOf(getWeekNumber(date)));
	}

	/** The text in the pattern as a date; null when it cannot be read. */
	public static java.sql.Date getDate(String text, String pattern) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			return new java.sql.Date(f.parse(text).getTime());
		} catch (ParseException | RuntimeException e) {
			return null;
		}
	}

	/** Date and time; month 1 to 12. */
	public static java.sql.Date getDate(int year, int month, int day, int hour, int minute, int second, int millis) {
		Calendar c = new GregorianCalendar(year, month - 1, day, hour, minute, second);
		c.set(Calendar.MILLISECOND, millis);
		return new java.sql.Date(c.getTimeInMillis());
	}

	/** "hh:mm:ss" from start to end. */
	public static String getDuration(Timestamp start, Timestamp end) {
		if (start == null || end == null) {
			return "";
		}
		long s = (end.getTime() - start.getTime()) / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** Hours between the two time zones now. */
	public static int getTimeZoneHrsDiff(String zone1, String zone2) {
		long now = System.currentTimeMillis();
		return (TimeZone.getTimeZone(zone1).getOffset(now) - TimeZone.getTimeZone(zone2).getOffset(now)) / 3600000;
	}

	/* ======================================================================= formatting */

	public static DateFormat getDefaultDateFormat() {
		return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	}

	public static DateFormat getDefaultTimeFormat() {
		return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
	}

	public static String getDatePattern(Locale locale) {
		DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		return f instanceof SimpleDateFormat ? ((SimpleDateFormat) f).toPattern() : "dd/MM/yyyy";
	}

	public static String getTimePattern(Locale locale) {
		DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		return f instanceof SimpleDateFormat ? ((SimpleDateFormat) f).toPattern() : "HH:mm";
	}

	/** The date in the locale's short format; "" for null. */
	public static String getABSDateFormatted(Locale locale, Date date) {
		return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
	}

	/** The date in the pattern (or the locale's short format for a blank pattern). */
	public static String getABSDateFormatted(Locale locale, String pattern, Date date) {
		if (date == null) {
			return "";
		}
		return pattern == null || pattern.trim().isEmpty() ? getABSDateFormatted(locale, date) : new SimpleDateFormat(pattern, locale).format(date);
	}

	public static String getABSDateFormattedDefaultDateFormat(Locale locale, Date date) {
		return getABSDateFormatted(locale, date);
	}

	public static String formatSimpleDate(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	/** The locale of a language code ("en", "de") or "en_US". */
	public static Locale getLocale(String code) {
		return getLocaleFromString(code);
	}

	public static Locale getLocaleFromString(String s) {
		if (s == null || s.trim().isEmpty()) {
			return Locale.getDefault();
		}
		String[] p = s.trim().split("[_-]");
		return p.length > 1 ? new Locale(p[0].toLowerCase(), p[1].toUpperCase()) : new Locale(p[0].toLowerCase());
	}

	/* ======================================================================= texts */

	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/** s padded on the right with c to length len (longer texts stay as they are). */
	public static String rightPad(String s, int len, char c) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < len) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** s padded on the right with c and cut to exactly len. */
	public static String rightPadAndTrim(String s, int len, char c) {
		return rightPad(s, len, c).substring(0, Math.max(len, 0));
	}

	public static String RightPad(String s, int len, char c) {
		return rightPad(s, len, c);
	}

	/** With cut, s is cut to len as well. */
	public static String RightPad(String s, int len, char c, boolean cut) {
		return cut ? rightPadAndTrim(s, len, c) : rightPad(s, len, c);
	}

	/** s padded on the left with c to length len (longer texts stay as they are). */
	public static String LeftPad(String s, int len, char c) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < len) {
			sb.insert(0, c);
		}
		return sb.toString();
	}

	public static String LeftPad(String s, int len) {
		return LeftPad(s, len, ' ');
	}

	/** With cut, the rightmost len characters. */
	public static String LeftPad(String s, int len, char c, boolean cut) {
		return cut ? LeftPadAndTrim(s, len, c) : LeftPad(s, len, c);
	}

	/** s padded on the left with c; of a longer text the rightmost len characters. */
	public static String LeftPadAndTrim(String s, int len, char c) {
		String p = LeftPad(s, len, c);
		return p.substring(p.length() - Math.max(len, 0));
	}

	/** Two digits: "7" gives "07". */
	public static String fill2chars(String s) {
		return LeftPad(s, 2, '0');
	}

	public static String rightTrim(String s) {
		return s == null ? null : s.replaceAll("\\s+$", "");
	}

	/** s without the leading characters c. */
	public static String DeleteLeadChar(String s, char c) {
		int i = 0;
		while (s != null && i < s.length() && s.charAt(i) == c) {
			i++;
		}
		return s == null ? null : s.substring(i);
	}

	/** At most the first maxLen characters. */
	public static String substr(String s, int maxLen) {
		return s == null || s.length() <= maxLen ? s : s.substring(0, maxLen);
	}

	public static String getFixLengthString(String s, int len) {
		return rightPadAndTrim(s, len, ' ');
	}

	/** The number in len characters, left padded with zeros (or spaces when zeros is false). */
	public static String getFixLengthLong(long value, int len, boolean zeros) {
		return LeftPadAndTrim(String.valueOf(value), len, zeros ? '0' : ' ');
	}

	/**
	 * The number with the decimals and decimal separator in len characters, left padded with
	 * zeros (or spaces when zeros is false).
	 */
	public static String getFixLengthDouble(double value, int len, boolean zeros, char separator, int decimals) {
		return LeftPadAndTrim(getDouble(value, separator, decimals), len, zeros ? '0' : ' ');
	}

	/** The number rounded to the decimals, written with the decimal separator. */
	public static String getDouble(double value, char separator, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString().replace('.', separator);
	}

	public static String getDouble(Double value, char separator, int decimals) {
		return value == null ? "" : getDouble(value.doubleValue(), separator, decimals);
	}

	/** The number with at least minDecimals and at most maxDecimals decimals. */
	public static String formatDoubleValue(double value, int minDecimals, int maxDecimals) {
		java.text.NumberFormat f = java.text.NumberFormat.getNumberInstance(Locale.getDefault());
		f.setMinimumFractionDigits(minDecimals);
		f.setMaximumFractionDigits(maxDecimals);
		return f.format(value);
	}

	public static String getFirstNDigits(String s, int n) {
		return s == null || s.length() <= n ? s : s.substring(0, n);
	}

	public static String getLastNDigits(String s, int n) {
		return s == null || s.length() <= n ? s : s.substring(s.length() - n);
	}

	public static boolean containsJustDigits(String s) {
		return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit);
	}

	public static boolean isAlfaNumeric(String s) {
		return s != null && !s.isEmpty() && s.chars().allMatch(Character::isLetterOrDigit);
	}

	public static boolean isHexaNumeric(String s) {
		return s != null && !s.isEmpty() && s.matches("[0-9A-Fa-f]+");
	}

	/** True when every character of s is one of the allowed ones. */
	public static boolean isStringIncludedInString(String s, String allowed) {
		if (s == null) {
			return true;
		}
		for (char c : s.toCharArray()) {
			if (allowed == null || allowed.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+'-]+@[\\w.-]+\\.[A-Za-z]{2,}$");

	public static boolean isValidEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * Checks each address of the ";" or "," separated list.
	 *
	 * @throws ValidateEmailException with the first invalid address (an empty list holds none: the forms check a
	 *             mandatory address as a mandatory field)
	 */
	public static void validateMultipleEmailAddresses(String s) throws ValidateEmailException {
		if (isEmpty(s)) {
			return;
		}
		for (String a : s.split("[;,]")) {
			if (!a.trim().isEmpty() && !isValidEmail(a)) {
				throw new ValidateEmailException(a.trim());
			}
		}
	}

	/** Upper case for searching (German sharp s stays one character). */
	public static String getUpperValueSpecialCasing(String s) {
		return s == null ? null : s.replace("\u00df", "\u1e9e").toUpperCase();
	}

	public static String replaceLineBreaksTabs(String s, String replacement) {
		return s == null ? null : s.replaceAll("[\\r\\n\\t]+", replacement);
	}

	/** The text with the XML special characters escaped. */
	public static String formatXMLString(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String escapeHTML(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The text wrapped into html lines of at most 80 characters for a tool tip. */
	public static String prepareToolTipText(String s) {
		if (s == null || s.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<html>");
		int col = 0;
		for (String word : escapeHTML(s).split(" ")) {
			if (col > 0 && col + word.length() > 80) {
				sb.append("<br>");
				col = 0;
			}
			sb.append(col > 0 ? " " : "").append(word);
			col += word.length() + 1;
		}
		return sb.append("</html>").toString();
	}

	/** Appends the texts to sb; returns sb. */
	public static StringBuilder concatenateStringsToStringBuilder(StringBuilder sb, String... texts) {
		for (String s : texts) {
			sb.append(s);
		}
		return sb;
	}

	/**
	 * Adds to list the codes start, start+1, ... (count of them), each as a number of len digits
	 * (zero padded) after the non-digit prefix of start; with skip, codes that already are in the
	 * list are not added twice.
	 */
	public static void constructListOfConsecutiveString(String start, long count, boolean skip, List list, int len) {
		int i = start.length();
		while (i > 0 && Character.isDigit(start.charAt(i - 1))) {
			i--;
		}
		String prefix = start.substring(0, i);
		long first = i < start.length() ? Long.parseLong(start.substring(i)) : 0;
		for (long n = 0; n < count; n++) {
			String code = prefix + LeftPad(String.valueOf(first + n), len - prefix.length(), '0');
			if (!skip || !list.contains(code)) {
				list.add(code);
			}
		}
	}

	/** "id1, id2, ..." of the list. */
	public static String displayListIDs(List<?> ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (Object o : ids) {
				sb.append(sb.length() == 0 ? "" : ", ").append(o);
			}
		}
		return sb.toString();
	}

	/** The text of a colour "#RRGGBB" or "RRGGBB"; null when unreadable. */
	public static Color getColorFromHexaValue(String hex) {
		if (hex == null) {
			return null;
		}
		try {
			return new Color(Integer.parseInt(hex.trim().replace("#", ""), 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "#rrggbb". */
	public static String getHexaCodeColor(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	/** Black on light, white on dark backgrounds. */
	public static Color getForegroundColorBasedOnLuma(Color background) {
		double luma = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
		return luma > 140 ? Color.BLACK : Color.WHITE;
	}

	/* ======================================================================= numbers */

	/** value rounded half up to the decimals. */
	public static double round(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	public static double round(Double value, int decimals) {
		return value == null ? 0 : round(value.doubleValue(), decimals);
	}

	/** The smallest whole number not below value. */
	public static long roundUp(double value) {
		return (long) Math.ceil(round(value, 6));
	}

	/** Automatic replenishment quantity: whole pieces, rounded up. */
	public static long roundUpAutoReplQty(double value) {
		return roundUp(value);
	}

	/** The smallest multiple of base that is at least value. */
	public static long getMultipleOfBiggerThan(long base, long value) {
		if (base <= 0) {
			return value;
		}
		return (value + base - 1) / base * base;
	}

	public static int compareDoubles(double d1, double d2) {
		return Double.compare(round(d1, 6), round(d2, 6));
	}

	public static int compareLongs(long l1, long l2) {
		return Long.compare(l1, l2);
	}

	public static int compareIntegers(int i1, int i2) {
		return Integer.compare(i1, i2);
	}

	/** null first. */
	public static int compareStrings(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == s2 ? 0 : s1 == null ? -1 : 1;
		}
		return s1.compareTo(s2);
	}

	public static boolean isOdd(int n) {
		return n % 2 != 0;
	}

	public static int safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(l + " does not fit in an int");
		}
		return (int) l;
	}

	/** The value as an int, or def when it is null or not a number. */
	public static int toInt(Object value, int def) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? def : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The value as a long, or def when it is null or not a number. */
	public static long toLong(Object value, long def) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? def : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int readIntProperty(Properties props, String key, int def) {
		return toInt(props == null ? null : props.getProperty(key), def);
	}

	public static long readLongProperty(Properties props, String key, long def) {
		return toLong(props == null ? null : props.getProperty(key), def);
	}

	/** key = value lines of the properties, keys padded to width, sorted. */
	public static String getPropertiesToString(Properties props, int width) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Object, Object> e : new TreeMap<>(props).entrySet()) {
			sb.append(System.lineSeparator()).append(rightPad(String.valueOf(e.getKey()), width, ' ')).append("= ").append(e.getValue());
		}
		return sb.toString();
	}

	/* ======================================================================= collections and SQL */

	/** The list without repeated elements, first occurrences kept in order. */
	public static <T> ArrayList<T> removeDuplicates(List<T> list) {
		return list == null ? null : new ArrayList<>(new LinkedHashSet<>(list));
	}

	public static <T> ArrayList<T> fromListToArrayList(List<T> list) {
		return list == null ? null : list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<>(list);
	}

	/** Empties the collection. */
	public static void removeAll(Collection<?> c) {
		if (c != null) {
			c.clear();
		}
	}

	/** True when both are null, or both have the same ID (getID()). */
	public static boolean equalsObjectByID(Class<?> type, Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return o1 == o2;
		}
		try {
			Method m = type.getMethod("getID");
			return m.invoke(o1).equals(m.invoke(o2));
		} catch (ReflectiveOperationException e) {
			return o1.equals(o2);
		}
	}

	/** "(?,?,...)" with n marks. */
	public static String addMarksInSQLStatement(int n) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}

	private static final int MAX_IN = 1000;

	/** "(column IN (?,...) OR column IN (?,...))" for count values, at most 1000 marks per IN. */
	public static String prepareConditionsForSqlInSplitted(String column, int count) {
		StringBuilder sb = new StringBuilder("(");
		for (int done = 0; done < count || done == 0; done += MAX_IN) {
			sb.append(done == 0 ? "" : " OR ").append(column).append(" IN ").append(addMarksInSQLStatement(Math.max(1, Math.min(MAX_IN, count - done))));
			if (count == 0) {
				break;
			}
		}
		return sb.append(")").toString();
	}

	/** As prepareConditionsForSqlInSplitted with the values written in (texts quoted). */
	public static String prepareConditionsForSqlInSplitted(String column, List<?> values, int count) {
		StringBuilder sb = new StringBuilder("(");
		int n = Math.min(count, values.size());
		for (int i = 0; i < n || i == 0; i++) {
			if (i % MAX_IN == 0) {
				sb.append(i == 0 ? "" : ") OR ").append(column).append(" IN (");
			} else {
				sb.append(',');
			}
			sb.append(n == 0 ? "NULL" : sqlLiteral(values.get(i)));
			if (n == 0) {
				break;
			}
		}
		return sb.append("))").toString();
	}

	/** "(column NOT IN (?,...) AND column NOT IN (?,...))" for count values, at most perIn marks per IN. */
	public static String prepareConditionsForSqlNotInSplitted(String column, int count, int perIn) {
		int size = perIn <= 0 ? MAX_IN : Math.min(perIn, MAX_IN);
		StringBuilder sb = new StringBuilder("(");
		for (int done = 0; done < count; done += size) {
			sb.append(done == 0 ? "" : " AND ").append(column).append(" NOT IN ").append(addMarksInSQLStatement(Math.min(size, count - done)));
		}
		return sb.append(count == 0 ? "1 = 1)" : ")").toString();
	}

	/** The IN condition with the values written in; a long list is split into IN lists of 1000. */
	public static String prepareConditionsForOptimizedSqlIn(String column, List<?> values) {
		return prepareConditionsForSqlInSplitted(column, values, values.size());
	}

	private static String sqlLiteral(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}

	/** The number of rows of a scrollable result set (the cursor goes back before the first). */
	public static int getRowCount(ResultSet rs) throws SQLException {
		rs.last();
		int rows = rs.getRow();
		rs.beforeFirst();
		return rows;
	}

	/* ======================================================================= files and processes */

	/** Creates the folder where it is missing. */
	public static void checkFolderExists(String folder) throws FileNotFoundException {
		File f = new File(folder);
		if (!f.isDirectory() && !f.mkdirs()) {
			throw new FileNotFoundException(folder);
		}
	}

	public static boolean fileExist(String folder, String fileName) {
		return new File(folder, fileName).exists();
	}

	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The bytes of the file; null when it cannot be read. */
	public static byte[] getFileContent(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** The file name part of a path. */
	public static String getFileName(String path) {
		return path == null ? null : new File(path).getName();
	}

	/** The files, oldest first by creation time. */
	public static List<String> getFilesInCreationTimestampOrder(List<String> files) {
		List<String> result = new ArrayList<>(files);
		result.sort(Comparator.comparingLong(ABSUtil::creationTime));
		return result;
	}

	private static long creationTime(String path) {
		try {
			return Files.readAttributes(new File(path).toPath(), BasicFileAttributes.class).creationTime().toMillis();
		} catch (IOException e) {
			return Long.MAX_VALUE;
		}
	}

	/** name_workstation.tmp: a print file of its own for each workstation. */
	public static String getReportFileNameTemp(String name, String workstation) {
		return name + "_" + workstation + ".tmp";
	}

	public static String getLocalAsciiTempFileName(String name, String workstation) {
		return getReportFileNameTemp(name, workstation);
	}

	/** A unique part for log file names: date, time and milliseconds. */
	public static String getUniqueMaskForLogFile() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
	}

	public static String getDefaultDumpFileDirectory() {
		return ABSFolders.getInstance().getSQLScriptsFolder();
	}

	/** The folder of the spelling dictionaries. */
	public static String getDictionaryLoc() {
		return ABSFolders.getInstance().getConfigFolder() + "dictionary";
	}

	/** The Java charset name of the ASCII charset system setting. */
	public static String getCharsetForSystemSetting(int setting) {
		switch (setting) {
		case 1:
			return "Cp1252";
		case 2:
			return "Cp1250";
		case 3:
			return "Cp850";
		case 4:
			return "Cp437";
		case 5:
			return "UTF-8";
		case 6:
			return "Cp1251";
		case 7:
			return "ISO-8859-1";
		case 8:
			return "ISO-8859-2";
		default:
			return "Cp1252";
		}
	}

	/** The IANA name of the same charset. */
	public static String getCharsetIANAForSystemSetting(int setting) {
		return java.nio.charset.Charset.forName(getCharsetForSystemSetting(setting)).name();
	}

	public static boolean isLinuxOS() {
		return System.getProperty("os.name", "").toLowerCase().contains("linux");
	}

	/** Opens the file with its associated program. */
	public static void launchAssociatedApp(String path) throws IOException {
		Desktop.getDesktop().open(new File(path));
	}

	/** Opens the file in the browser at browserPath, or the default browser. */
	public static void launchAssociatedWebApp(String path, String browserPath) throws IOException {
		if (isEmpty(browserPath)) {
			Desktop.getDesktop().browse(new File(path).toURI());
		} else {
			new ProcessBuilder(browserPath, path).start();
		}
	}

	/**
	 * Runs the command and waits for it; its output goes to the log. A failure throws
	 * ServerArchipelException whose original message is the exit code (-1 when it cannot run).
	 */
	public static void executeCommand(MessageQueueThread log, String command) throws ServerArchipelException {
		int rc;
		try {
			Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			rc = p.waitFor();
			if (log != null && !out.isEmpty()) {
				log.add(out);
			}
		} catch (IOException | InterruptedException e) {
			throw new ServerArchipelException("Cannot run " + command + ": " + e.getMessage(), "-1");
		}
		if (rc != 0) {
			throw new ServerArchipelException("Command failed: " + command, String.valueOf(rc));
		}
	}

	private static boolean runPrintScript(MessageQueueThread log, String folder, String script, boolean wait, String notFound, String... args) {
		File f = new File(folder, isLinuxOS() && !script.contains(".") ? script + ".sh" : script.contains(".") ? script : script + ".bat");
		if (!f.exists()) {
			if (log != null) {
				log.add((notFound == null ? "Print script not found:" : notFound) + " " + f.getAbsolutePath());
			}
			return false;
		}
		List<String> cmd = new ArrayList<>();
		cmd.add(f.getAbsolutePath());
		for (String a : args) {
			cmd.add(a == null ? "" : a);
		}
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
					.redirectOutput(wait ? ProcessBuilder.Redirect.PIPE : ProcessBuilder.Redirect.DISCARD).start();
			if (!wait) {
				return true;
			}
			p.getInputStream().readAllBytes();
			return p.waitFor() == 0;
		} catch (IOException | InterruptedException e) {
			if (log != null) {
				log.add(f.getAbsolutePath() + ": " + e);
			}
			return false;
		}
	}

	/** Prints a server file by the print script &lt;binPath&gt;/&lt;jobType&gt;.bat. */
	public static void printAsciiFile(MessageQueueThread log, String binPath, String workstation, String jobType, String fileName, String plant) {
		runPrintScript(log, binPath, jobType, false, null, fileName, workstation, plant);
	}

	/** As printAsciiFile with the print scripts of the server's bin folder. */
	public static void printAsciiFile(MessageQueueThread log, String workstation, String jobType, String fileName, String plant) {
		printAsciiFile(log, ABSFolders.getInstance().getBinFolder(), workstation, jobType, fileName, plant);
	}

	/** As printAsciiFile on the named printer; false when the script is missing or fails. */
	public static boolean printAsciiFile2(MessageQueueThread log, String binPath, String owner, String jobType, String fileName, String plant,
			String printer, String notFoundMessage) {
		return runPrintScript(log, binPath, jobType, true, notFoundMessage, fileName, owner, plant, printer);
	}

	/** Prints a sticker file by the named script. */
	public static void printAsciiSticker(MessageQueueThread log, String binPath, String script, String workstation, String fileName, String plant) {
		runPrintScript(log, binPath, script, false, null, fileName, workstation, plant);
	}

	/** Prints a file of the client's print jobs folder. */
	public static void printLocalAsciiFile(MessageQueueThread log, String binPath, String printJobsFolder, String workstation, String jobType,
			String fileName, String plant) {
		runPrintScript(log, binPath, jobType, false, null, new File(printJobsFolder, fileName).getPath(), workstation, plant);
	}

	public static void printLocalAsciiFileAndWaitToFinish(MessageQueueThread log, String binPath, String printJobsFolder, String workstation,
			String jobType, String fileName, String plant) {
		runPrintScript(log, binPath, jobType, true, null, new File(printJobsFolder, fileName).getPath(), workstation, plant);
	}

	/** The text gzip compressed, as unzipString reads it. */
	public static byte[] zipString(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** The gzip compressed bytes as text. */
	public static String unzipString(byte[] compressed) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}

	/** The Implementation-Version of the package's jar manifest; with orUnknown "unknown" when none. */
	public static String getVersionPackage(String packageName, boolean orUnknown) {
		Package p = Package.getPackage(packageName);
		String v = p == null ? null : p.getImplementationVersion();
		return v == null && orUnknown ? "unknown" : v;
	}

	/** The attribute of the jar's manifest; null when missing. */
	public static String getVersionFromJarFile(String jarPath, String attribute) {
		try (JarFile jar = new JarFile(jarPath)) {
			return jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue(attribute);
		} catch (IOException e) {
			return null;
		}
	}

	/** The version of the weighing unit software shown beside certified weights. */
	public static String getWeighUnitVersion() {
		return "1.0";
	}

	/** The SNMP agent is not part of this build: no timer is scheduled (an idle one is returned). */
	public static Timer createAndScheduleSNMPTimer(AbsSnmpAgentType type) {
		return new Timer("SNMP-" + type, true);
	}

	public static void stopSNMPAgent(AbsSnmpAgentType type) {
		// No agent runs (see createAndScheduleSNMPTimer).
	}

	/* ======================================================================= threads and memory */

	/** Runs r on the event dispatch thread and waits for it. */
	public static void executeOnEventDispatchThread(Runnable r) throws InvocationTargetException, InterruptedException {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeAndWait(r);
		}
	}

	/** As executeOnEventDispatchThread; a failure is logged. */
	public static void executeOnEventDispatchThreadSilently(Runnable r) {
		try {
			executeOnEventDispatchThread(r);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/** Shuts the executor down and waits up to the timeout in milliseconds (as its callers give it), then stops it. */
	public static void shutdownAndAwaitTerminationExecutorService(ExecutorService executor, long timeoutMillis) {
		if (executor == null) {
			return;
		}
		executor.shutdown();
		try {
			if (!executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
				executor.shutdownNow();
			}
		} catch (InterruptedException e) {
			executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	public static long usedMemory() {
		Runtime rt = Runtime.getRuntime();
		return rt.totalMemory() - rt.freeMemory();
	}

	public static void runGC() {
		System.gc();
	}

	public static void _runGC() {
		runGC();
	}

	/** Runs the garbage collector when more than 80% of the memory is in use. */
	public static void tryToRunGc() {
		if (usedMemory() > 0.8 * Runtime.getRuntime().maxMemory()) {
			runGC();
		}
	}

	public static void setCheckForAvailableMemoryDuringDeserialization(boolean check) {
		checkForAvailableMemoryDuringDeserialization = check;
	}

	public static boolean isCheckForAvailableMemoryDuringDeserialization() {
		return checkForAvailableMemoryDuringDeserialization;
	}

	/**
	 * The current stack from frame first (0 = the caller) for count frames (-1 = all), one
	 * "at class.method(file:line)" per line; with asOneLine separated by " | ".
	 */
	public static String getPrintStackTrace(int first, int count, boolean asOneLine) {
		StackTraceElement[] st = new Throwable().getStackTrace();
		StringBuilder sb = new StringBuilder();
		int n = 0;
		// frame 0 is this method, frame 1 may be the two-argument overload
		int from = (st.length > 1 && "getPrintStackTrace".equals(st[1].getMethodName()) ? 2 : 1) + Math.max(0, first);
		for (int i = from; i < st.length && (count < 0 || n < count); i++, n++) {
			sb.append(asOneLine ? (n == 0 ? "" : " | ") : System.lineSeparator()).append("at ").append(st[i]);
		}
		return sb.toString();
	}

	public static String getPrintStackTrace(int first, int count) {
		return getPrintStackTrace(first, count, false);
	}

	public static String formatStackTrace(Throwable t) {
		java.io.StringWriter sw = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(sw));
		return sw.toString();
	}

	/** True when a method (or class) of that name is on the current stack. */
	public static boolean isCalledBy(String name, CalledByType type) {
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			String n = type == CalledByType.METHOD ? e.getMethodName() : e.getClassName();
			if (n.equals(name) || (type == CalledByType.CLASS && n.endsWith("." + name))) {
				return true;
			}
		}
		return false;
	}

	public static void logMessage(Logger log, Level level, String message) {
		log.log(level, message);
	}

	/** First line of the timing log of a scan. */
	public static String _getHeaderForExtralogging(String idCode) {
		return "1. BEGIN SCAN " + idCode + " TIME: " + new Timestamp(System.currentTimeMillis());
	}

	/** Last line of the timing log of a scan, with its duration in ms. */
	public static String _getFooterForExtralogging(String idCode, long beginTime) {
		return "END SCAN " + idCode + " TIME: " + new Timestamp(System.currentTimeMillis()) + " DURATION(ms): " + (System.currentTimeMillis() - beginTime);
	}
}
