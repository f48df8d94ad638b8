/*
 * Persistent address entry for one postal code, holding a city, county, state, street and the
 * Country it belongs to, each read and written through plain accessors. The postal code itself is
 * a String, so leading zeros and letters are kept as entered, and no field is checked or
 * normalized.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PostalCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String city;
	private Country country;
	private String county;
	private String postalCode;
	private String state;
	private String street;

	public PostalCode() {
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
