package obvatia.bl.customer;

/**
 * A reference to a distribution point as other records keep it (for example the last distribution
 * point of a container, or the one of a delivery history line): the point's ID with the data
 * that was read with it.
 */
public class DistributionPointLink extends DistributionPoint {

	private static final long serialVersionUID = 1L;

	public DistributionPointLink(long id) {
		super(id);
	}

	/** a link to the given, fully read distribution point, carrying its data */
	public DistributionPointLink(DistributionPoint distributionPoint) {
		super(distributionPoint.getID());
		setDistributionPointNumber(distributionPoint.getDistributionPointNumber());
		setLegacyDistributionPointNumber(distributionPoint.getLegacyDistributionPointNumber());
		setDescription(distributionPoint.getDescription());
		setDeliveryPoint(distributionPoint.getDeliveryPoint());
		setDepartment(distributionPoint.getDepartment());
		setDepartmentLink(distributionPoint.getDepartmentLink() != null ? distributionPoint.getDepartmentLink()
				: distributionPoint.getDepartment());
		setSystemUserID(distributionPoint.getSystemUserID());
		setTimestamp(distributionPoint.getTimestamp());
	}

	/** the distribution point that this link refers to (with the data of the link) */
	public DistributionPoint getDistributionPoint() {
		return this;
	}
}
