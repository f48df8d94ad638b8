/*
 * Holds the phone number masks of a country, one for international and one for national numbers,
 * with a flag marking the default mask. It also keeps a definition id besides the inherited
 * PersistentObject id. Fields are stored as given, and this class neither parses nor applies the
 * masks.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PhoneFaxDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Country country;
	private boolean defaultMask;
	/**
	 * Kept apart from the inherited id; both are plain longs, and nothing here links them.
	 */
	private long definition_ID;
	private String internationalPhoneMask;
	private String nationalPhoneNoMask;

	public PhoneFaxDefinition() {
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public boolean isDefaultMask() {
		return defaultMask;
	}

	public long getDefinition_ID() {
		return definition_ID;
	}

	public String getInternationalPhoneMask() {
		return internationalPhoneMask;
	}

	public String getNationalPhoneNoMask() {
		return nationalPhoneNoMask;
	}

	public void setDefaultMask(boolean defaultMask) {
		this.defaultMask = defaultMask;
	}

	public void setDefinition_ID(long definition_ID) {
		this.definition_ID = definition_ID;
	}

	public void setInternationalPhoneMask(String internationalPhoneMask) {
		this.internationalPhoneMask = internationalPhoneMask;
	}

	public void setNationalPhoneNoMask(String nationalPhoneNoMask) {
		this.nationalPhoneNoMask = nationalPhoneNoMask;
	}
}
