package obvatia.bl.billing;

import java.util.Comparator;
import java.util.Date;

import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;

/**
 * Orders the special charges of client delivery notes by the code of their special charge, then
 * by its amount active on the given date, so that charges of one code and amount, which make one
 * invoice line, follow each other.
 */
public class MyCDNSCComparator implements Comparator<Object> {

	private final java.sql.Date date;

	public MyCDNSCComparator(Date date) {
		this.date = date == null ? null : new java.sql.Date(date.getTime());
	}

	@Override
	public int compare(Object o1, Object o2) {
		SpecialCharge s1 = ((ClientDeliveryNoteSpecCharge) o1).getSpecialCharge();
		SpecialCharge s2 = ((ClientDeliveryNoteSpecCharge) o2).getSpecialCharge();
		int c = String.valueOf(s1.getCode()).compareTo(String.valueOf(s2.getCode()));
		if (c != 0) {
			return c;
		}
		return Double.compare(s1.getActiveAmount(date), s2.getActiveAmount(date));
	}
}
