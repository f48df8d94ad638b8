/*
 * Assigns up to two sales employees to one PostalCode and one Activity, as a persistent child
 * record whose dbFlag starts as a space. It joins objects from the customer, plant and product
 * packages and has no logic of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.plant.Employee;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

public class PostalCodeActivities extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	private char dbFlag = ' ';
	private PostalCode postalCode;
	/**
	 * The two employee slots are independent; either or both may stay null, and nothing stops both
	 * from holding the same Employee.
	 */
	private Employee salesEmployee1;
	private Employee salesEmployee2;

	public PostalCodeActivities() {
	}

	public Activity getActivity() {
		return activity;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public PostalCode getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(PostalCode postalCode) {
		this.postalCode = postalCode;
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}
}
