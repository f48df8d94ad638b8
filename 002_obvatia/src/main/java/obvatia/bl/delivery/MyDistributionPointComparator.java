package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.Comparator;
import obvatia.bl.customer.DistributionPoint;

/**
 * Orders the distribution points of a delivery note run by their number.
 */
public class MyDistributionPointComparator implements Comparator<DistributionPoint>, Serializable {

	private static final long serialVersionUID = 1L;

	public MyDistributionPointComparator() {
	}

	@Override
	public int compare(DistributionPoint dp1, DistributionPoint dp2) {
		return Long.compare(dp1.getDistributionPointNumber(), dp2.getDistributionPointNumber());
	}
}
