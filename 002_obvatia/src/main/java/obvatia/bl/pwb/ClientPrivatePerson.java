/*
 * A Client with a delivery point and a distribution point, both null until set. One constructor
 * leaves the id at the default, the other passes it to Client.
 */
package obvatia.bl.pwb;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;

public class ClientPrivatePerson extends Client {

	private static final long serialVersionUID = 1L;

	private DeliveryPoint deliveryPoint;
	private DistributionPoint distributionPoint;

	public ClientPrivatePerson() {
	}

	public ClientPrivatePerson(long id) {
		super(id);
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
}
