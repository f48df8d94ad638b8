/*
 * Groups the tax location of a US invoice header: city and county both use CityCounty, and the
 * state uses States. It is Serializable, so serializing an instance needs each of these three that
 * is not null to be serializable as well.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class InvoiceHeaderUS implements Serializable {

	private static final long serialVersionUID = 1L;

	private CityCounty taxCity;
	private CityCounty taxCounty;
	private States taxStates;

	public InvoiceHeaderUS() {
	}

	public CityCounty getTaxCity() {
		return taxCity;
	}

	public void setTaxCity(CityCounty taxCity) {
		this.taxCity = taxCity;
	}

	public CityCounty getTaxCounty() {
		return taxCounty;
	}

	public void setTaxCounty(CityCounty taxCounty) {
		this.taxCounty = taxCounty;
	}

	public States getTaxStates() {
		return taxStates;
	}

	public void setTaxStates(States taxStates) {
		this.taxStates = taxStates;
	}
}
