package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;

/**
 * A row of the route control's picked-up
 * containers, which its detail dialog shows; the row has no key of its own.
 */
public class PickedUpContainers extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ContainerType containerType;
	private DistributionPoint distributionPoint;
	private Stop stop;

	public PickedUpContainers() {
	}

	public PickedUpContainers(Stop stop, DistributionPoint distributionPoint, ContainerType containerType) {
		this.stop = stop;
		this.distributionPoint = distributionPoint;
		this.containerType = containerType;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public Stop getStop() {
		return stop;
	}
}
