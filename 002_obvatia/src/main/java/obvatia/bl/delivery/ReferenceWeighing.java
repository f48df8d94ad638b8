/*
 * Holds one reference weighing as a plain data object: the customer, a weighing category, the
 * date, the total weight and a list of detail rows. Every value is set through the setters and
 * nothing is derived or checked; the id constructor passes the identity to the PersistentObject
 * superclass.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.WeighingCategory;

public class ReferenceWeighing extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Raw list, so its element type is not enforced, and the getter hands back this same list
	 * rather than a copy.
	 */
	private ArrayList referenceWeighingDetails;
	private WeighingCategory weighingCategory;
	private Date weighingDate;
	private double weight;

	public ReferenceWeighing() {
	}

	public ReferenceWeighing(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ArrayList getReferenceWeighingDetails() {
		return referenceWeighingDetails;
	}

	public void setReferenceWeighingDetails(ArrayList referenceWeighingDetails) {
		this.referenceWeighingDetails = referenceWeighingDetails;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public Date getWeighingDate() {
		return weighingDate;
	}

	public void setWeighingDate(Date weighingDate) {
		this.weighingDate = weighingDate;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
}
