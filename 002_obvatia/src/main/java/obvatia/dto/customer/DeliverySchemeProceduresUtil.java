package obvatia.dto.customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import obvatia.bl.session.IAppServerCommon;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

public class DeliverySchemeProceduresUtil implements Serializable {

	private static final long serialVersionUID = 1L;


	public DeliverySchemeProceduresUtil() {
	}

	/**
	 * @return the delivery weeks (Integer, ascending) of the year for a scheme that delivers every
	 *         frequency-th week: the first delivery week and every frequency-th week after it up
	 *         to the last week of the year
	 */
	public static ArrayList getDeliveryWeeksForYear(IAppServerCommon appServer, int year, int frequency, int offset) {
		ArrayList<Integer> weeks = new ArrayList<Integer>();
		int step = frequency > 1 ? frequency : 1;
		int weeksInYear = ABSUtil.getWeeksInYear(year);
		for (int week = getFirstDeliveryWeekForYear(appServer, year, frequency, offset); week <= weeksInYear; week += step) {
			weeks.add(Integer.valueOf(week));
		}
		return weeks;
	}

	/**
	 * A scheme delivers in the weeks whose number modulo the frequency equals the offset week, as
	 * the route and contact forms count them; week 0 stands for the last week of the year before,
	 * so an offset of 0 gives the frequency itself as the first week.
	 *
	 * @return the first delivery week of the year, between 1 and the frequency
	 */
	public static int getFirstDeliveryWeekForYear(IAppServerCommon appServer, int year, int frequency, int offset) {
		if (frequency <= 1) {
			return 1;
		}
		int first = ((offset % frequency) + frequency) % frequency;
		return first == 0 ? frequency : first;
	}

	/**
	 * @return the first date from the given one on, a week at a time on the same weekday, that
	 *         falls in a delivery week of the scheme; the date itself without a scheme
	 */
	public static java.sql.Date getFirstVisitedDate(IAppServerCommon appServer, int dayOfWeek, obvatia.bl.customer.DeliveryScheme scheme,
			java.util.Date date) {
		java.sql.Date visit = date == null ? null : new java.sql.Date(date.getTime());
		if (visit == null || scheme == null || scheme.getFrequency() <= 1) {
			return visit;
		}
		for (int i = 0; i < 2 * scheme.getFrequency(); i++) {
			int year = ABSUtil.getYearNumberOfWeek(visit);
			if (getDeliveryWeeksForYear(appServer, year, scheme.getFrequency(), scheme.getOffsetWeek())
					.contains(Integer.valueOf(ABSUtil.getWeekNumber(visit)))) {
				return visit;
			}
			visit = ABSUtil.getDatePlusDays(visit, 7);
		}
		return visit;
	}

	public static void restoreCurrentClientLocale(Locale locale) {
		// puts back the client locale that was in force before a calendar was shown
		if (locale != null)
			Locale.setDefault(locale);
	}

	/** @return the client locale in force now, to be put back with restoreCurrentClientLocale */
	public static Locale preserveCurrentClientLocale(ProxyAppServer proxyAppServer) {
		return Locale.getDefault();
	}
}
