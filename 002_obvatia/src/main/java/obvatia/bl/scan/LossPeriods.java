/*
 * Persistent record of a loss period, built from a known ID by its only constructor and holding
 * the date on which the period ends, null until set.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class LossPeriods extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date periodEndDate;

	public LossPeriods(long id) {
		super(id);
	}

	public Date getPeriodEndDate() {
		return periodEndDate;
	}

	public void setPeriodEndDate(Date periodEndDate) {
		this.periodEndDate = periodEndDate;
	}
}
