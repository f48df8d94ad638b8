/*
 * Key that pairs a size definition with a distribution point, so values can be grouped per
 * combination in hash-based collections. Both parts are fixed by the constructor, since there are
 * no setters.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.SizeDefinition;

public class ObjectKeyValueForSDL implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private SizeDefinition sizeDefinition;

	public ObjectKeyValueForSDL(SizeDefinition sizeDefinition, DistributionPoint distributionPoint) {
		this.sizeDefinition = sizeDefinition;
		this.distributionPoint = distributionPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/** the same size and distribution point (by their IDs) make the same key */
	@Override
	public boolean equals(Object obj) {
		// Also returns false for null, because instanceof fails on null.
		if (!(obj instanceof ObjectKeyValueForSDL)) {
			return false;
		}
		ObjectKeyValueForSDL other = (ObjectKeyValueForSDL) obj;
		return java.util.Objects.equals(sizeDefinition, other.sizeDefinition)
				&& java.util.Objects.equals(distributionPoint, other.distributionPoint);
	}

	/**
	 * Built from the same two fields as equals, so equal keys give equal hash codes; either field
	 * may be null.
	 */
	@Override
	public int hashCode() {
		return java.util.Objects.hash(sizeDefinition, distributionPoint);
	}
}
