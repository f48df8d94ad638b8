package obvatia.bl.ors;

import java.util.Calendar;
import java.sql.Time;
import obvatia.util.ABSResourceBundle;
import java.io.Serializable;
import java.sql.Date;
import java.util.List;

/**
 * Cell values of the cleanroom batch tables.
 */
public class CleanroomBatchTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public CleanroomBatchTableRowHelper() {
	}

	/**
	 * @return null for a null or empty list, the element itself for a single one, and the
	 *         "multiple" label otherwise
	 */
	public static Object getSingleElementOrMultipleLabel(List<?> elements) {
		if (elements == null || elements.isEmpty())
			return null;
		if (elements.size() == 1)
			return elements.get(0);
		return "<" + ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res").getString("Multiple") + ">";
	}

	/** @return a duration in minutes as a time of day (hours and minutes) */
	public static Time getWashingProcessDurationAsTime(int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(1900, Calendar.JANUARY, 1, minutes / 60, minutes % 60, 0);
		return new Time(cal.getTimeInMillis());
	}
}
