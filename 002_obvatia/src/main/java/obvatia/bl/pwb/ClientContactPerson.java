/*
 * Holds one contact person of a client: name, phones, fax, email, an Address, a contact type, an
 * invoice contact marker and how invoices are sent. The client is kept only as its numeric id
 * rather than as a Client reference. Like the other child records it implements IPOChild and
 * carries a dbFlag char.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;

public class ClientContactPerson extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Address address;
	/**
	 * A plain id that stays zero until setClientID is called; nothing here checks that a client
	 * with this id exists.
	 */
	private long clientID;
	private byte contactType;
	/**
	 * Starts as a blank space rather than the zero char.
	 */
	private char dbFlag = ' ';
	private String email;
	private String fax;
	/**
	 * A plain boolean with no link to sendInvoiceBy; setting one leaves the other unchanged.
	 */
	private boolean invoiceContactPerson;
	private String mobilePhone;
	private String name;
	/**
	 * A long number of its own, separate from the PersistentObject id.
	 */
	private long number;
	private String phone;
	private int sendInvoiceBy;

	public ClientContactPerson() {
	}

	public ClientContactPerson(long id) {
		super(id);
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public byte getContactType() {
		return contactType;
	}

	public void setContactType(byte contactType) {
		this.contactType = contactType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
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

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	public long getClientID() {
		return clientID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
