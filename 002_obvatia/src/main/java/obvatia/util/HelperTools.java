package obvatia.util;

import java.io.File;
import java.util.Date;

/**
 * Small helpers of the import and export interfaces.
 */
public final class HelperTools {

	private HelperTools() {
	}

	/** Creates the folder (and its parents) where it is missing. */
	public static boolean makeFolder(String folder) {
		File f = new File(folder);
		return f.isDirectory() || f.mkdirs();
	}

	/** s without its leading characters c ("007" gives "7"). */
	public static String trimLeadingChar(String s, char c) {
		return ABSUtil.DeleteLeadChar(s, c);
	}

	public static java.sql.Date getDatePlusDays(Date date, int days) {
		return ABSUtil.getDatePlusDays(date, days);
	}

	/** The day of a java.util.Date as java.sql.Date; null stays null. */
	public static java.sql.Date util2SQLDate(Date date) {
		return ABSUtil.getDateClear(date);
	}

	/** The date of a yyyymmdd number: 20991231 gives 2099-12-31. */
	public static java.sql.Date doubleToSQLDate(int yyyymmdd) {
		return ABSUtil.getDateFromYearMonthDay(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100);
	}
}
