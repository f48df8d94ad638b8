/*
 * Persistent record of a legal entity: its code, names, registration and VAT numbers, contact
 * data, main address and country, up to two bank institutions, images used on delivery notes and
 * invoices, and a separate recipient name, address and country for invoices. It also keeps a list
 * of dialog flex fields. Every member is a plain getter or setter, and no value is checked, copied
 * or derived, so validation is up to the callers.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.garment.Image;

public class LegalEntity extends PersistentObject implements IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so a new entity stays inactive until setActive(true) is called.
	 */
	private boolean active;
	private Address address;
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	private BankInstitution bankInstitution;
	/**
	 * A second bank institution, held apart from the first; either one may be null.
	 */
	private BankInstitution bankInstitution2;
	/**
	 * Kept as text, so leading zeros and separators survive.
	 */
	private String cocNumber;
	private String code;
	private Country country;
	/**
	 * The three images are independent of each other; a null image stays null and nothing falls
	 * back to another one.
	 */
	private Image csDeliveryNoteImage;
	private Image csDirectInvoiceImage;
	private Image csInvoiceImage;
	private String email;
	private String extraName1;
	private String extraName2;
	private String fax;
	private String legalName;
	private String name;
	private String phone;
	/**
	 * The send-invoice-to fields form a second address block, apart from the name, address and
	 * country above; nothing here copies one block into the other when a field is empty.
	 */
	private Address sendInvoiceToAddress;
	private Country sendInvoiceToCountry;
	private String sendInvoiceToExtraName1;
	private String sendInvoiceToExtraName2;
	private String sendInvoiceToName;
	private String vatNumber;
	private String webSite;

	public LegalEntity() {
	}

	/**
	 * Creates the entity for an existing ID, which is passed on to the superclass.
	 */
	public LegalEntity(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	/**
	 * Stores the given list itself, not a copy, so anything the caller adds later shows through
	 * getAllDialogFlexFields.
	 */
	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}

	public BankInstitution getBankInstitution() {
		return bankInstitution;
	}

	public void setBankInstitution(BankInstitution bankInstitution) {
		this.bankInstitution = bankInstitution;
	}

	public BankInstitution getBankInstitution2() {
		return bankInstitution2;
	}

	public void setBankInstitution2(BankInstitution bankInstitution2) {
		this.bankInstitution2 = bankInstitution2;
	}

	public String getCocNumber() {
		return cocNumber;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public Image getCsDeliveryNoteImage() {
		return csDeliveryNoteImage;
	}

	public void setCsDeliveryNoteImage(Image csDeliveryNoteImage) {
		this.csDeliveryNoteImage = csDeliveryNoteImage;
	}

	public Image getCsDirectInvoiceImage() {
		return csDirectInvoiceImage;
	}

	public void setCsDirectInvoiceImage(Image csDirectInvoiceImage) {
		this.csDirectInvoiceImage = csDirectInvoiceImage;
	}

	public Image getCsInvoiceImage() {
		return csInvoiceImage;
	}

	public void setCsInvoiceImage(Image csInvoiceImage) {
		this.csInvoiceImage = csInvoiceImage;
	}

	/**
	 * The matching setter sits at the end of the class.
	 */
	public String getEmail() {
		return email;
	}

	public String getExtraName1() {
		return extraName1;
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	/**
	 * The name and legalName fields are separate, and neither is derived from the other.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Address getSendInvoiceToAddress() {
		return sendInvoiceToAddress;
	}

	public void setSendInvoiceToAddress(Address sendInvoiceToAddress) {
		this.sendInvoiceToAddress = sendInvoiceToAddress;
	}

	public Country getSendInvoiceToCountry() {
		return sendInvoiceToCountry;
	}

	public void setSendInvoiceToCountry(Country sendInvoiceToCountry) {
		this.sendInvoiceToCountry = sendInvoiceToCountry;
	}

	public String getSendInvoiceToExtraName1() {
		return sendInvoiceToExtraName1;
	}

	public void setSendInvoiceToExtraName1(String sendInvoiceToExtraName1) {
		this.sendInvoiceToExtraName1 = sendInvoiceToExtraName1;
	}

	public String getSendInvoiceToExtraName2() {
		return sendInvoiceToExtraName2;
	}

	public void setSendInvoiceToExtraName2(String sendInvoiceToExtraName2) {
		this.sendInvoiceToExtraName2 = sendInvoiceToExtraName2;
	}

	public String getSendInvoiceToName() {
		return sendInvoiceToName;
	}

	public void setSendInvoiceToName(String sendInvoiceToName) {
		this.sendInvoiceToName = sendInvoiceToName;
	}

	/**
	 * Stored as given, with no format check.
	 */
	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
