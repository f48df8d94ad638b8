/*
 * Serializable group of customer, department, distribution point and delivery point references.
 * Values come only through the four-argument constructor; the no-argument one leaves all four
 * null, and no setters exist to change them later.
 */
package obvatia.dto.ors;

import java.io.Serializable;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;

public class DTOCleanCountsForPackingNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private DeliveryPoint deliveryPoint;
	private Department department;
	private DistributionPoint distributionPoint;

	public DTOCleanCountsForPackingNote() {
	}

	/**
	 * The parameter order, with department before distributionPoint and deliveryPoint last,
	 * differs from the field order. Each reference is stored as given, not copied.
	 */
	public DTOCleanCountsForPackingNote(Customer customer, Department department, DistributionPoint distributionPoint, DeliveryPoint deliveryPoint) {
		this.customer = customer;
		this.department = department;
		this.distributionPoint = distributionPoint;
		this.deliveryPoint = deliveryPoint;
	}

	public Customer getCustomer() {
		return customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}
}
