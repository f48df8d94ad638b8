/*
 * Carries one customer record as flat text fields, plus an integer insert status and a record
 * number. The text fields include name, address, chain and national account codes and
 * descriptions, plant number and phone. Every field has a plain getter and setter with no checks,
 * so values pass through exactly as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerInterface extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String absDelToCustNr;
	private String address;
	private String chainCode;
	private String chainDesc;
	private String city;
	private String countrycode;
	private String customerName;
	/**
	 * An integer status code; nothing here limits its values, so its meaning rests with the code
	 * that sets and reads it.
	 */
	private int insertStatus;
	private String nationalAccountCode;
	private String nationalAccountDesc;
	private String phonenumber;
	private String plantNumber;
	private Long recNum;
	private String zipcode;

	/**
	 * This is the only constructor, and it needs the record number. That number is a boxed Long
	 * and so may be null. It stays in this class's own field and is not handed to the
	 * PersistentObject constructor, so it is kept apart from any PersistentObject ID.
	 */
	public CustomerInterface(Long recNum) {
		this.recNum = recNum;
	}

	public String getAbsDelToCustNr() {
		return absDelToCustNr;
	}

	public void setAbsDelToCustNr(String absDelToCustNr) {
		this.absDelToCustNr = absDelToCustNr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getChainCode() {
		return chainCode;
	}

	public void setChainCode(String chainCode) {
		this.chainCode = chainCode;
	}

	public String getChainDesc() {
		return chainDesc;
	}

	public void setChainDesc(String chainDesc) {
		this.chainDesc = chainDesc;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getInsertStatus() {
		return insertStatus;
	}

	public void setInsertStatus(int insertStatus) {
		this.insertStatus = insertStatus;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public void setNationalAccountCode(String nationalAccountCode) {
		this.nationalAccountCode = nationalAccountCode;
	}

	public String getNationalAccountDesc() {
		return nationalAccountDesc;
	}

	public void setNationalAccountDesc(String nationalAccountDesc) {
		this.nationalAccountDesc = nationalAccountDesc;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPlantNumber() {
		return plantNumber;
	}

	public void setPlantNumber(String plantNumber) {
		this.plantNumber = plantNumber;
	}

	public Long getRecNum() {
		return recNum;
	}

	public void setRecNum(Long recNum) {
		this.recNum = recNum;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
