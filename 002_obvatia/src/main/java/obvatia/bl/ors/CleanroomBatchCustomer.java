/*
 * Ties a distribution point to a cleanroom batch, with the route and date of delivery and the date
 * by which its goods must be sterilized. Content, count and box records point at it.
 */
package obvatia.bl.ors;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;

public class CleanroomBatchCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CleanroomBatch cleanroomBatch;
	private java.sql.Date deliveryDate;
	private Route deliveryRoute;
	private DistributionPoint distributionPoint;
	private java.sql.Date requiredSterilizationDate;

	public CleanroomBatchCustomer() {
	}

	public CleanroomBatchCustomer(long id) {
		super(id);
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * Both date setters accept any java.util.Date, store a new java.sql.Date with the same
	 * milliseconds and turn null into null, so each getter returns a java.sql.Date or null.
	 */
	public void setDeliveryDate(java.util.Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public Route getDeliveryRoute() {
		return deliveryRoute;
	}

	public void setDeliveryRoute(Route deliveryRoute) {
		this.deliveryRoute = deliveryRoute;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public java.sql.Date getRequiredSterilizationDate() {
		return requiredSterilizationDate;
	}

	public void setRequiredSterilizationDate(java.util.Date requiredSterilizationDate) {
		this.requiredSterilizationDate = requiredSterilizationDate == null ? null : new java.sql.Date(requiredSterilizationDate.getTime());
	}
}
