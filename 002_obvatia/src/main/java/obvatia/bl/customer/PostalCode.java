package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Postal Code of the customer domain, as its callers use it.
 */
public class PostalCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String city;
	private String county;
	private PostalCode postalCode;
	private String state;
	private String street;

	public PostalCode() {
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public PostalCode getPostalCode() {
		return postalCode;
	}

	public String getState() {
		return state;
	}

	public String getStreet() {
		return street;
	}
}
