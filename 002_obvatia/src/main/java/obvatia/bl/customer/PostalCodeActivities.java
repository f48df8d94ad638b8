package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

/**
 * Postal Code Activities of the customer domain, as its callers use it.
 */
public class PostalCodeActivities extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	private PostalCode postalCode;
	private Object salesEmployee1;
	private Object salesEmployee2;

	public PostalCodeActivities() {
	}

	public Activity getActivity() {
		return activity;
	}

	public void setPostalCode(PostalCode postalCode) {
		this.postalCode = postalCode;
	}

	public Object getSalesEmployee1() {
		return salesEmployee1;
	}

	public Object getSalesEmployee2() {
		return salesEmployee2;
	}
}
