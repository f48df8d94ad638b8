/*
 * Keeps a country as a persistent record: its code and description, its default currency, a
 * CountryCommInfo with its phone number settings, and a defineTax flag. Each setter only stores
 * its argument and each getter returns its field. defineTax is false and the other fields are null
 * until their setters run.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Country extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private CountryCommInfo countryCommInfo;
	private Currency defaultCurrency;
	private boolean defineTax;
	private String description;

	public Country() {
	}

	public Country(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountryCommInfo(CountryCommInfo countryCommInfo) {
		this.countryCommInfo = countryCommInfo;
	}

	public CountryCommInfo getCountryCommInfo() {
		return countryCommInfo;
	}

	public Currency getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(Currency defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public boolean isDefineTax() {
		return defineTax;
	}

	public void setDefineTax(boolean defineTax) {
		this.defineTax = defineTax;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
