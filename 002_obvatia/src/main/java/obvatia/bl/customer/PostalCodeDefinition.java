/*
 * Describes a postal code format for the country given by its id: a mask string, a length held in
 * a byte and a flag marking the default mask. It also keeps a definition id apart from the
 * inherited one.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PostalCodeDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long countryID;
	private boolean defaultMask;
	private long definitionID;
	/**
	 * A byte holds lengths up to 127; this class does not compare the length with the mask or with
	 * any postal code.
	 */
	private byte pcLength;
	private String pcMask;

	public PostalCodeDefinition() {
	}

	public long getCountryID() {
		return countryID;
	}

	public void setCountryID(long countryID) {
		this.countryID = countryID;
	}

	public boolean isDefaultMask() {
		return defaultMask;
	}

	public long getDefinitionID() {
		return definitionID;
	}

	public byte getPcLength() {
		return pcLength;
	}

	public void setPcLength(byte pcLength) {
		this.pcLength = pcLength;
	}

	public String getPcMask() {
		return pcMask;
	}

	public void setPcMask(String pcMask) {
		this.pcMask = pcMask;
	}

	public void setDefaultMask(boolean defaultMask) {
		this.defaultMask = defaultMask;
	}

	public void setDefinitionID(long definitionID) {
		this.definitionID = definitionID;
	}
}
