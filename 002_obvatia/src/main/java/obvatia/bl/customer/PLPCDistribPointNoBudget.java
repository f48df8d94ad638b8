package obvatia.bl.customer;

import java.io.Serializable;

/**
 * PLPCDistrib Point No Budget of the customer domain, as its callers use it.
 */
public class PLPCDistribPointNoBudget implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;

	public PLPCDistribPointNoBudget() {
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}
}
