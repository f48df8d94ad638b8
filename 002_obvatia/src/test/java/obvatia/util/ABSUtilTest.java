package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * The date and SQL rules that deliveries, invoices and the persistence layer rest on.
 */
class ABSUtilTest {

	@Test
	void isoWeeksAndAbsWeekdays() {
		Date newYear = Date.valueOf("2021-01-01"); // a Friday in week 53 of 2020
		assertEquals(53, ABSUtil.getWeekNumber(newYear));
		assertEquals(2020, ABSUtil.getYearNumberOfWeek(newYear));
		assertEquals(5, ABSUtil.getABSDayOfWeek(newYear));
		assertEquals(53, ABSUtil.getWeeksInYear(2020));
		assertEquals(52, ABSUtil.getWeeksInYear(2021));
		assertEquals(Date.valueOf("2020-12-28"), ABSUtil.getDateFromYearWeekDay(2020, 53, ABSUtil.fromABSToJavaDayOfWeek(1)));
		assertEquals(Calendar.SUNDAY, ABSUtil.fromABSToJavaDayOfWeek(7));
		assertEquals(7, ABSUtil.fromJavaToABSDayOfWeek(Calendar.SUNDAY));
		assertEquals(Date.valueOf("2021-03-01"), ABSUtil.getDatePlusDays(Date.valueOf("2021-02-28"), 1));
	}

	/** The month range of a report ends on the last day of the month the callers name as getDateFromYearMonthDay does, 0 to 11. */
	@Test
	void aMonthRangeEndsOnTheLastDayOfItsOwnMonth() {
		assertEquals(Date.valueOf("2024-02-01"), ABSUtil.getDateFromYearMonthDay(2024, 1, 1));
		assertEquals(Date.valueOf("2024-02-29"), ABSUtil.getLastMonthDate(2024, 1));
	}

	@Test
	void datesTravelAsMillisWithZeroForNone() {
		assertEquals(0, ABSUtil.fromDateToLong(null));
		assertNull(ABSUtil.fromLongToDate(0));
		Date d = Date.valueOf("2024-02-29");
		assertEquals(d, ABSUtil.fromLongToDate(ABSUtil.fromDateToLong(d)));
		assertEquals(0, ABSUtil.compareSQLDates(d, new java.util.Date(d.getTime() + 3600_000L)));
	}

	@Test
	void longInListsAreSplitForOracle() {
		String in = ABSUtil.prepareConditionsForSqlInSplitted("C.ID", 1001);
		assertEquals(2, in.split(" IN ").length - 1);
		assertEquals(1001, in.chars().filter(c -> c == '?').count());
		assertEquals("(?,?,?)", ABSUtil.addMarksInSQLStatement(3));
	}
}
