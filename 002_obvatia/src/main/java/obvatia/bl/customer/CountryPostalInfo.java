/*
 * Four flags of a persistent record, read through isPcReturnsCity, isPcReturnsCounty,
 * isPcReturnsState and isPcReturnsStreet; the only constructor takes the record's ID and hands it
 * to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CountryPostalInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean pcReturnsCity;
	private boolean pcReturnsCounty;
	private boolean pcReturnsState;
	private boolean pcReturnsStreet;

	public CountryPostalInfo(long id) {
		super(id);
	}

	public boolean isPcReturnsCity() {
		return pcReturnsCity;
	}

	public boolean isPcReturnsCounty() {
		return pcReturnsCounty;
	}

	public boolean isPcReturnsState() {
		return pcReturnsState;
	}

	public boolean isPcReturnsStreet() {
		return pcReturnsStreet;
	}
}
