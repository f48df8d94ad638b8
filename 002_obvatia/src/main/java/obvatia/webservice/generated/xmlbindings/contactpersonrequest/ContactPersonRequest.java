/*
 * Bundles any number of contact person additions, changes and lookups into one root request
 * element. The three lists are marshalled in the order add, modify, retrieve, and each entry
 * becomes a repeated child element built from one of the nested types. There are no setters for
 * the lists, so callers fill a request by taking a list from its getter and adding entries. Add
 * and modify entries carry the same ten elements in the same order, while a retrieve entry carries
 * only a customer number and an optional contact person number.
 */
package obvatia.webservice.generated.xmlbindings.contactpersonrequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of the contact person web service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactPersonRequest", propOrder = {"addContactPerson", "modifyContactPerson", "retrieveContactPerson"})
@XmlRootElement(name = "ContactPersonRequest")
public class ContactPersonRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	// Each list stays null until its getter is first called or JAXB fills it while reading; a null
	// or empty list produces no elements when marshalled.
	protected List<ContactPersonRequest.AddContactPerson> addContactPerson;
	protected List<ContactPersonRequest.ModifyContactPerson> modifyContactPerson;
	protected List<ContactPersonRequest.RetrieveContactPerson> retrieveContactPerson;

	// Creates the list on first access and returns the live list, so adding to the result changes
	// this request; the getters for the other two lists work the same way.
	public List<ContactPersonRequest.AddContactPerson> getAddContactPerson() {
		if (addContactPerson == null) {
			addContactPerson = new ArrayList<ContactPersonRequest.AddContactPerson>();
		}
		return this.addContactPerson;
	}

	public List<ContactPersonRequest.ModifyContactPerson> getModifyContactPerson() {
		if (modifyContactPerson == null) {
			modifyContactPerson = new ArrayList<ContactPersonRequest.ModifyContactPerson>();
		}
		return this.modifyContactPerson;
	}

	public List<ContactPersonRequest.RetrieveContactPerson> getRetrieveContactPerson() {
		if (retrieveContactPerson == null) {
			retrieveContactPerson = new ArrayList<ContactPersonRequest.RetrieveContactPerson>();
		}
		return this.retrieveContactPerson;
	}

	// One contact person to add. Both numbers are primitive longs, so they default to 0 and are
	// always written, while every reference field, String or Boolean, is left out of the XML while
	// it is null.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"customerNumber", "contactPersonNumber", "name", "contactPersonFunctionCode", "active", "email", "phone", "mobilePhone", "fax", "invoiceContactPerson"})
	public static class AddContactPerson implements Serializable {

		private static final long serialVersionUID = 1L;

		protected long customerNumber;
		protected long contactPersonNumber;
		protected String name;
		protected String contactPersonFunctionCode;
		protected Boolean active;
		protected String email;
		protected String phone;
		protected String mobilePhone;
		protected String fax;
		protected Boolean invoiceContactPerson;

		public long getCustomerNumber() {
			return customerNumber;
		}

		public void setCustomerNumber(long value) {
			this.customerNumber = value;
		}

		public long getContactPersonNumber() {
			return contactPersonNumber;
		}

		public void setContactPersonNumber(long value) {
			this.contactPersonNumber = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String value) {
			this.name = value;
		}

		public String getContactPersonFunctionCode() {
			return contactPersonFunctionCode;
		}

		public void setContactPersonFunctionCode(String value) {
			this.contactPersonFunctionCode = value;
		}

		// Reports false both when active was never set and when it was set to false; isSetActive
		// tells these two cases apart.
		public boolean isActive() {
			return active == null ? false : active;
		}

		// Takes a primitive, so this setter can set the flag but never clear it back to null; once
		// called, isSetActive returns true.
		public void setActive(boolean value) {
			this.active = value;
		}

		public boolean isSetActive() {
			return (this.active != null);
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String value) {
			this.email = value;
		}

		public boolean isSetEmail() {
			return (this.email != null);
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String value) {
			this.phone = value;
		}

		public boolean isSetPhone() {
			return (this.phone != null);
		}

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String value) {
			this.mobilePhone = value;
		}

		public boolean isSetMobilePhone() {
			return (this.mobilePhone != null);
		}

		public String getFax() {
			return fax;
		}

		public void setFax(String value) {
			this.fax = value;
		}

		public boolean isSetFax() {
			return (this.fax != null);
		}

		// Same null-as-false reading as isActive; isSetInvoiceContactPerson separates an unset
		// flag from an explicit false.
		public boolean isInvoiceContactPerson() {
			return invoiceContactPerson == null ? false : invoiceContactPerson;
		}

		public void setInvoiceContactPerson(boolean value) {
			this.invoiceContactPerson = value;
		}

		public boolean isSetInvoiceContactPerson() {
			return (this.invoiceContactPerson != null);
		}

	}

	// Same ten elements and order as AddContactPerson, for a change to a contact person. Besides
	// the presence checks that type has, this one also offers isSetName and
	// isSetContactPersonFunctionCode.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"customerNumber", "contactPersonNumber", "name", "contactPersonFunctionCode", "active", "email", "phone", "mobilePhone", "fax", "invoiceContactPerson"})
	public static class ModifyContactPerson implements Serializable {

		private static final long serialVersionUID = 1L;

		protected long customerNumber;
		protected long contactPersonNumber;
		protected String name;
		protected String contactPersonFunctionCode;
		protected Boolean active;
		protected String email;
		protected String phone;
		protected String mobilePhone;
		protected String fax;
		protected Boolean invoiceContactPerson;

		public long getCustomerNumber() {
			return customerNumber;
		}

		public void setCustomerNumber(long value) {
			this.customerNumber = value;
		}

		public long getContactPersonNumber() {
			return contactPersonNumber;
		}

		public void setContactPersonNumber(long value) {
			this.contactPersonNumber = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String value) {
			this.name = value;
		}

		// True only when a name is held, letting a caller tell an omitted name from one that was
		// sent.
		public boolean isSetName() {
			return (this.name != null);
		}

		public String getContactPersonFunctionCode() {
			return contactPersonFunctionCode;
		}

		public void setContactPersonFunctionCode(String value) {
			this.contactPersonFunctionCode = value;
		}

		public boolean isSetContactPersonFunctionCode() {
			return (this.contactPersonFunctionCode != null);
		}

		public boolean isActive() {
			return active == null ? false : active;
		}

		public void setActive(boolean value) {
			this.active = value;
		}

		public boolean isSetActive() {
			return (this.active != null);
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String value) {
			this.email = value;
		}

		public boolean isSetEmail() {
			return (this.email != null);
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String value) {
			this.phone = value;
		}

		public boolean isSetPhone() {
			return (this.phone != null);
		}

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String value) {
			this.mobilePhone = value;
		}

		public boolean isSetMobilePhone() {
			return (this.mobilePhone != null);
		}

		public String getFax() {
			return fax;
		}

		public void setFax(String value) {
			this.fax = value;
		}

		public boolean isSetFax() {
			return (this.fax != null);
		}

		public boolean isInvoiceContactPerson() {
			return invoiceContactPerson == null ? false : invoiceContactPerson;
		}

		public void setInvoiceContactPerson(boolean value) {
			this.invoiceContactPerson = value;
		}

		public boolean isSetInvoiceContactPerson() {
			return (this.invoiceContactPerson != null);
		}

	}

	// Identifies contact persons to read: the customer number is a primitive and always sent,
	// while the contact person number is a Long and is left out of the XML until set.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"customerNumber", "contactPersonNumber"})
	public static class RetrieveContactPerson implements Serializable {

		private static final long serialVersionUID = 1L;

		protected long customerNumber;
		protected Long contactPersonNumber;

		public long getCustomerNumber() {
			return customerNumber;
		}

		public void setCustomerNumber(long value) {
			this.customerNumber = value;
		}

		// Returns 0 when no number was set, so a 0 here is ambiguous; check
		// isSetContactPersonNumber first whenever 0 could be a real number.
		public long getContactPersonNumber() {
			return contactPersonNumber == null ? 0 : contactPersonNumber;
		}

		public void setContactPersonNumber(long value) {
			this.contactPersonNumber = value;
		}

		public boolean isSetContactPersonNumber() {
			return (this.contactPersonNumber != null);
		}

	}

}
