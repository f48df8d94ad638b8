/*
 * Serializable comparator of internet orders whose sort keys can each be missing: an absent
 * distribution point or department and a null order date are placed by fixed rules instead of
 * failing.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.Comparator;
import obvatia.bl.customer.DistributionPoint;

/**
 * Orders internet orders by department number, distribution point number and order date.
 */
public class ComparatorInternetOrderLines implements Comparator<InternetOrder>, Serializable {

	private static final long serialVersionUID = 1L;

	public ComparatorInternetOrderLines() {
	}

	@Override
	public int compare(InternetOrder o1, InternetOrder o2) {
		DistributionPoint d1 = o1.getDistributionPoint();
		DistributionPoint d2 = o2.getDistributionPoint();
		// A missing distribution point or department counts as -1, so such orders sort before any
		// order whose number is above -1.
		long dep1 = d1 != null && d1.getDepartment() != null ? d1.getDepartment().getNumber() : -1;
		long dep2 = d2 != null && d2.getDepartment() != null ? d2.getDepartment().getNumber() : -1;
		int c = Long.compare(dep1, dep2);
		if (c == 0) {
			c = Long.compare(d1 != null ? d1.getDistributionPointNumber() : -1, d2 != null ? d2.getDistributionPointNumber() : -1);
		}
		// With either date null, the order without a date comes first, since Boolean.compare puts
		// false before true; two null dates compare equal.
		if (c == 0 && (o1.getDate() == null || o2.getDate() == null)) {
			c = Boolean.compare(o1.getDate() != null, o2.getDate() != null);
		} else if (c == 0) {
			c = o1.getDate().compareTo(o2.getDate());
		}
		return c;
	}
}
