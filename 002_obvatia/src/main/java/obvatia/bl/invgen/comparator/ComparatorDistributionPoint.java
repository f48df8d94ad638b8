package obvatia.bl.invgen.comparator;

import java.util.Comparator;

import obvatia.bl.customer.DistributionPoint;

/**
 * Orders distribution points by the ID of their cost center, so that the points of one cost
 * center follow each other (the sort is stable within a cost center).
 */
public class ComparatorDistributionPoint implements Comparator<DistributionPoint> {

	@Override
	public int compare(DistributionPoint dip1, DistributionPoint dip2) {
		return Long.compare(dip1.getCostCenter().getID(), dip2.getCostCenter().getID());
	}
}
