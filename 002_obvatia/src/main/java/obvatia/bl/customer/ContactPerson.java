/*
 * Persistent contact person that can point to a customer or to a supplier. It holds name parts,
 * salutation, title and suffix, phone, mobile, fax and e-mail, a function, and values for invoice
 * and proof-of-delivery contacts. As an IPOChild it carries its own dbFlag, and as an IPOActive it
 * has an active flag. Every member is a plain accessor; no setter derives or checks another field.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

public class ContactPerson extends PersistentObject implements IPOActive, IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ContactPersonFunction contactPersonFunction;
	/**
	 * Stored as set; nothing here keeps it unique.
	 */
	private int contactPersonNumber;
	/**
	 * Customer and supplier are separate references, and the class does not enforce that only one
	 * of them is set.
	 */
	private Customer customer;
	/**
	 * Starts as a blank space character, not '\0', until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	/**
	 * Read and written through getEMail and setEMail.
	 */
	private String eMail;
	private String fax;
	private String firstName;
	private boolean invoiceContactPerson;
	private String lastName;
	private String middleName;
	private String mobilePhone;
	/**
	 * A field of its own: setting the first, middle or last name does not update it, and setName
	 * does not split it.
	 */
	private String name;
	private String phone;
	/**
	 * An int rather than a boolean, stored as set with no range check; 0 until set.
	 */
	private int proofOfDeliveryContact;
	private String salutation;
	private String suffix;
	private Supplier supplier;
	private String title;
	/**
	 * A plain int with no range check here; 0 until set.
	 */
	private int type;

	public ContactPerson() {
	}

	public ContactPerson(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ContactPersonFunction getContactPersonFunction() {
		return contactPersonFunction;
	}

	public void setContactPersonFunction(ContactPersonFunction contactPersonFunction) {
		this.contactPersonFunction = contactPersonFunction;
	}

	public int getContactPersonNumber() {
		return contactPersonNumber;
	}

	public void setContactPersonNumber(int contactPersonNumber) {
		this.contactPersonNumber = contactPersonNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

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

	public int getProofOfDeliveryContact() {
		return proofOfDeliveryContact;
	}

	public void setProofOfDeliveryContact(int proofOfDeliveryContact) {
		this.proofOfDeliveryContact = proofOfDeliveryContact;
	}

	public String getSalutation() {
		return salutation;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
