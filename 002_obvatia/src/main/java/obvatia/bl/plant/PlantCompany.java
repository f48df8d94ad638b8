/*
 * Holds the contact data of a company tied to a plant: code, name, address, country, phone, fax,
 * e-mail and VAT number, plus an active flag. It implements IPOCodeDescription by mapping the
 * description onto the name field, so generic code that reads or writes descriptions actually
 * works on the company name.
 */
package obvatia.bl.plant;

import obvatia.bl.IPOActive;
import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;

public class PlantCompany extends PersistentObject implements IPOActive, IPOCodeDescription {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Address address;
	private String code;
	private Country country;
	private String eMail;
	private String faxNo;
	private String name;
	private String phoneNo;
	/**
	 * The plant this company belongs to. Plant keeps its own list in allPlantCompanies, and
	 * neither class updates the other when one side changes.
	 */
	private Plant plant;
	private String vatNumber;

	public PlantCompany() {
	}

	public PlantCompany(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public Address getAddress() {
		return address;
	}

	public String getCode() {
		return code;
	}

	public Country getCountry() {
		return country;
	}

	public String getEMail() {
		return eMail;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public String getName() {
		return name;
	}

	/** the company's form shows its name as its description */
	public String getDescription() {
		return name;
	}

	/**
	 * Writes the name field, because there is no separate description field. For example,
	 * setDescription("X") followed by getName() returns "X".
	 */
	public void setDescription(String description) {
		this.name = description;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}
}
