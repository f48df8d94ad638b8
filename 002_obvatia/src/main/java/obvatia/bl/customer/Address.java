/*
 * Persistent postal address holding street lines, a house number and its extension, city, county,
 * state, zip code and coordinates; setZipCodeNotNull is the only setter that normalizes its input.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Address extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String city;
	private String county;
	/**
	 * Number part of the house number as a long, 0 until set; any letters or suffix go in
	 * houseNrExt.
	 */
	private long houseNr;
	private String houseNrExt;
	/**
	 * Coordinates are kept as text exactly as set, with no numeric parsing or range check.
	 */
	private String latitude;
	private String longitude;
	private String state;
	private String street;
	private String street2;
	/**
	 * Can be null through setZipCode but not through setZipCodeNotNull, which stores an empty
	 * string instead.
	 */
	private String zipCode;

	public Address() {
	}

	public Address(int id, boolean flag) {
		super(id);
	}

	/**
	 * Builds an address for an existing id; the fields stay unset until their setters run.
	 */
	public Address(long id) {
		super(id);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public long getHouseNr() {
		return houseNr;
	}

	public void setHouseNr(long houseNr) {
		this.houseNr = houseNr;
	}

	public String getHouseNrExt() {
		return houseNrExt;
	}

	public void setHouseNrExt(String houseNrExt) {
		this.houseNrExt = houseNrExt;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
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

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/** sets the zip code, an empty one when none is stored */
	public void setZipCodeNotNull(String zipCodeNotNull) {
		this.zipCode = zipCodeNotNull == null ? "" : zipCodeNotNull;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
