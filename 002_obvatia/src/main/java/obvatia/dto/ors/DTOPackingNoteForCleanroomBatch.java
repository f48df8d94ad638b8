/*
 * Gathers the lookup data for creating a packing note for a cleanroom batch. This covers the batch
 * customer, the candidate customers, delivery points, departments and distribution points, the
 * chosen distribution point, the delivery date and the route for that date. Values are stored by
 * reference. The only conversion is in setDeliveryDate.
 */
package obvatia.dto.ors;

import obvatia.bl.delivery.Route;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.ors.CleanroomBatchCustomer;

public class DTOPackingNoteForCleanroomBatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private CleanroomBatchCustomer cleanroomBatchCustomer;
	/**
	 * The list fields keep the caller's List instance. Later changes to that list show up here,
	 * and null or empty lists are stored as given.
	 */
	private List<CustomerLink> customersForCleanroomBatch;
	/**
	 * Stored as java.sql.Date so that getDeliveryDate hands out that type, even though the setter
	 * takes the more general java.util.Date.
	 */
	private java.sql.Date deliveryDate;
	private List<DeliveryPointLink> deliveryPointForCleanroomBatch;
	private List<DepartmentLink> departmentsForCleanroomBatch;
	private DistributionPointLink distributionPointLink;
	private List<DistributionPointLink> distributionPointsForCleanroomBatch;
	private Route routeForDeliveryDate;

	public DTOPackingNoteForCleanroomBatch() {
	}

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

	public void setCustomersForCleanroomBatch(List<CustomerLink> customersForCleanroomBatch) {
		this.customersForCleanroomBatch = customersForCleanroomBatch;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * Null stays null. Otherwise a new java.sql.Date is built from the epoch milliseconds, so the
	 * stored value is never the caller's instance. For example, a java.util.Date with getTime()
	 * 1000 becomes a java.sql.Date with getTime() 1000, keeping any time of day even though its
	 * toString shows only the date.
	 */
	public void setDeliveryDate(java.util.Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public void setDeliveryPointForCleanroomBatch(List<DeliveryPointLink> deliveryPointForCleanroomBatch) {
		this.deliveryPointForCleanroomBatch = deliveryPointForCleanroomBatch;
	}

	public void setDepartmentsForCleanroomBatch(List<DepartmentLink> departmentsForCleanroomBatch) {
		this.departmentsForCleanroomBatch = departmentsForCleanroomBatch;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public void setDistributionPointsForCleanroomBatch(List<DistributionPointLink> distributionPointsForCleanroomBatch) {
		this.distributionPointsForCleanroomBatch = distributionPointsForCleanroomBatch;
	}

	public Route getRouteForDeliveryDate() {
		return routeForDeliveryDate;
	}

	public void setRouteForDeliveryDate(Route routeForDeliveryDate) {
		this.routeForDeliveryDate = routeForDeliveryDate;
	}
}
