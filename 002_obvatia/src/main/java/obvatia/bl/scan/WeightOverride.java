/*
 * Persistent record of a user overriding a container's calculated weight with a real weight,
 * naming the customer, the workstation and the time of the override.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Container;

public class WeightOverride extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double calculatedWeight;
	private Customer customer;
	private Date overrideTimestamp;
	private SysUserProfile overrideUser;
	/**
	 * Real weight as entered; it is stored beside calculatedWeight, and this class derives neither
	 * value from the other.
	 */
	private double realWeight;
	private Workstation workstation;
	private Container container;

	public WeightOverride() {
	}

	/**
	 * Builds the record for an existing ID; the no-argument constructor leaves the ID to
	 * PersistentObject.
	 */
	public WeightOverride(long id) {
		super(id);
	}

	public void setCalculatedWeight(double calculatedWeight) {
		this.calculatedWeight = calculatedWeight;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setOverrideTimestamp(Date overrideTimestamp) {
		this.overrideTimestamp = overrideTimestamp;
	}

	public void setOverrideUser(SysUserProfile overrideUser) {
		this.overrideUser = overrideUser;
	}

	public void setRealWeight(double realWeight) {
		this.realWeight = realWeight;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
}
