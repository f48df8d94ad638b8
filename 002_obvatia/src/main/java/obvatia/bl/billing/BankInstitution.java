/*
 * Persistent bank record: address, country, description, IBAN and ID codes. It also records
 * whether it is the laundry's bank or the default one, the laundry's account there, and a stored
 * elevenProof flag. The static isElevenProof(String) works apart from any instance and its flag,
 * and tests only the number it is given.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;

public class BankInstitution extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Address address;
	private Country country;
	private boolean defaultLaundryBank;
	private String description;
	private boolean elevenProof;
	private String ibanno;
	private String idCode;
	private String internalIdCode;
	private boolean laundryBank;
	private String laundryBankAccount;

	public BankInstitution() {
	}

	public BankInstitution(long id) {
		super(id);
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public boolean isDefaultLaundryBank() {
		return defaultLaundryBank;
	}

	public void setDefaultLaundryBank(boolean defaultLaundryBank) {
		this.defaultLaundryBank = defaultLaundryBank;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isElevenProof() {
		return elevenProof;
	}

	/**
	 * The eleven test of a bank account number: its digits (other characters are left out),
	 * weighted from the number of digits down to 1 from the left, add up to a multiple of 11.
	 * Only numbers of 9 or 10 digits can pass.
	 */
	public static boolean isElevenProof(String accountNumber) {
		if (accountNumber == null) {
			return false;
		}
		String digits = accountNumber.replaceAll("[^0-9]", "");
		// The length rule counts only the digits left after stripping, so an empty or
		// all-separator string ends here with length 0.
		if (digits.length() < 9 || digits.length() > 10) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			// The leftmost digit is weighted by the digit count and the last by 1: for "123456789"
			// the sum is 9+16+21+24+25+24+21+16+9 = 165, and 165 = 15 × 11, so it passes.
			sum += (digits.length() - i) * (digits.charAt(i) - '0');
		}
		// A sum of 0, as from nine or ten zeros, also passes.
		return sum % 11 == 0;
	}

	public void setElevenProof(boolean elevenProof) {
		this.elevenProof = elevenProof;
	}

	public String getIbanno() {
		return ibanno;
	}

	public void setIbanno(String ibanno) {
		this.ibanno = ibanno;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getInternalIdCode() {
		return internalIdCode;
	}

	public void setInternalIdCode(String internalIdCode) {
		this.internalIdCode = internalIdCode;
	}

	public boolean isLaundryBank() {
		return laundryBank;
	}

	public void setLaundryBank(boolean laundryBank) {
		this.laundryBank = laundryBank;
	}

	public String getLaundryBankAccount() {
		return laundryBankAccount;
	}

	public void setLaundryBankAccount(String laundryBankAccount) {
		this.laundryBankAccount = laundryBankAccount;
	}
}
