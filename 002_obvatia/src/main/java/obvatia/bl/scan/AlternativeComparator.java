package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders the active stock deliveries of a route by stop number, ascending or descending as the
 * route prints its put-up report.
 */
public class AlternativeComparator implements Comparator<ActiveStockDelivery>, Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean ascending;

	public AlternativeComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int compare(ActiveStockDelivery a1, ActiveStockDelivery a2) {
		int c = Integer.compare(a1.getStopNumber(), a2.getStopNumber());
		return ascending ? c : -c;
	}
}
