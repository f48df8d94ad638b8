/*
 * Serializable holder of one DistributionPoint, read through its getter; no code in this class
 * assigns the field.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class PLPCDistribPointNoBudget implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;

	public PLPCDistribPointNoBudget() {
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}
}
