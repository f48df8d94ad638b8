/*
 * Persistent subcontractor record with contact details, an address and country, active and
 * inactive dates, a number and the list of treatments it carries out. Every value is a plain field
 * that is set and read on its own; no method checks or combines them.
 */
package obvatia.bl.product;

import java.util.Date;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;

public class Subcontractor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Address address;
	/**
	 * Typed list of TreatmentsPerSubcontractor; the getter and setter hand over the same list
	 * reference, so changes made by a caller are shared with this object.
	 */
	private List<TreatmentsPerSubcontractor> allTreatmentsType;
	private Country country;
	/**
	 * Both dates are java.util.Date and are stored as passed, not copied, so later changes to the
	 * caller's Date object alter this record too; nothing here checks that the inactive date comes
	 * after the active date.
	 */
	private Date dateActive;
	private Date dateInactive;
	private String eMail;
	private String fax;
	private String name;
	/**
	 * An int that starts at zero, separate from the long persistent ID given to the second
	 * constructor.
	 */
	private int number;
	private String phone;
	private String webSite;

	public Subcontractor() {
	}

	public Subcontractor(long id) {
		super(id);
	}

	public Address getAddress() {
		return address;
	}

	public List<TreatmentsPerSubcontractor> getAllTreatmentsType() {
		return allTreatmentsType;
	}

	public void setAllTreatmentsType(List<TreatmentsPerSubcontractor> allTreatmentsType) {
		this.allTreatmentsType = allTreatmentsType;
	}

	public Country getCountry() {
		return country;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public String getEMail() {
		return eMail;
	}

	public String getFax() {
		return fax;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getPhone() {
		return phone;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}
}
