package obvatia.bl.customer;

import java.io.Serializable;

/**
 * How phone numbers are written in a country: the length of a national number, the national
 * prefix and the mask the prefix is shown with.
 */
public class CountryCommInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int nationalPhoneLength;
	private String nationalPrefix;
	private String nationalPrefixMask;

	public int getNationalPhoneLength() {
		return nationalPhoneLength;
	}

	public void setNationalPhoneLength(int nationalPhoneLength) {
		this.nationalPhoneLength = nationalPhoneLength;
	}

	public String getNationalPrefix() {
		return nationalPrefix;
	}

	public void setNationalPrefix(String nationalPrefix) {
		this.nationalPrefix = nationalPrefix;
	}

	public String getNationalPrefixMask() {
		return nationalPrefixMask;
	}

	public void setNationalPrefixMask(String nationalPrefixMask) {
		this.nationalPrefixMask = nationalPrefixMask;
	}
}
