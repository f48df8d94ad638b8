/*
 * Declares the data access of contact persons, which are children of a customer or a supplier. The
 * declared operations cover info lists with and without a cache, lookups by function code, number
 * or name, invoice and export contacts, overviews, and updates and checks on invoice contacts and
 * inactivation.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.ContactPersonDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ContactPerson objects, implemented by PDContactPerson.
 */
public interface IPDContactPerson extends IPDPOChild<ContactPerson> {

	/**
	 * The info lists come as raw ArrayLists, so callers cast the elements. Each of the cached and
	 * uncached forms has an overload with showActiveOnly.
	 */
	public ArrayList getInfoCollectionCache(long customerID, long supplierID) throws ServerArchipelException;

	public ArrayList getInfoCollectionCache(long customerID, long supplierID, boolean showActiveOnly)
			throws ServerArchipelException;

	public ArrayList getInfoCollection(long customerID, long supplierID) throws ServerArchipelException;

	public ArrayList getInfoCollection(long customerID, long supplierID, boolean showActiveOnly)
			throws ServerArchipelException;

	public ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException;

	public ContactPerson getFirstContactPersonForFunctionCode(long customerID, String functionCode)
			throws ServerArchipelException;

	public ArrayList loadAllForSupplier(long supplierID) throws ServerArchipelException;

	public ContactPerson getFirstContactPersonForCustomer(long customerID) throws ServerArchipelException;

	public ContactPerson getLastContactPersonForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * These two take a customer number and a type, not the customerID used by most other methods.
	 */
	public ArrayList getContactPersonOverview(long customerNumber, int custType) throws ServerArchipelException;

	public boolean existsContactPersonOverview(long customerNumber, int custType) throws ServerArchipelException;

	public ContactPerson getContactPersonForPHSFibuExport(long customerID) throws ServerArchipelException;

	public boolean canInactivateContactPerson(long contactPersonID) throws ServerArchipelException;

	public void updateInvoiceContactPerson(long contactpersonID, long customerID) throws ServerArchipelException;

	public ContactPerson loadContactPersonByNumber(int contactNumber, long customerID) throws ServerArchipelException;

	public ContactPerson getContactPersonForContactPersonNumberAndCustomerNumber(long contactPersonNumber, long customerNumber)
			throws ServerArchipelException;

	public void updateAllContactPersons(long customerID, long contactPersonID) throws ServerArchipelException;

	public ContactPerson getContactPersonForCPNumberOrCPNameAndCustomerNumber(long contactPersonNumber, String contactPersonName, boolean isContactPersonNumberSet, long customerNumber)
			throws ServerArchipelException;

	/**
	 * Takes several customer IDs in one call and returns typed DTOs rather than ContactPerson
	 * objects.
	 */
	public List<ContactPersonDTO> getContactPersonsForRA(List<Long> customerIDList) throws ServerArchipelException;
}
