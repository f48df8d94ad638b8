/*
 * Declares a child delegate for customer survey types, with date checks, a contact lookup, a date
 * update and lookups by survey type code and description.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of CustomerSurveyType objects, implemented by PDCustomerSurveyType.
 */
public interface IPDCustomerSurveyType extends IPDPOChild<CustomerSurveyType> {

	public boolean hasCustSurveyTypeforCustomer(long custID, Date surveydate) throws ServerArchipelException;

	/**
	 * The two-argument overload above omits pdaRA; this one passes it explicitly.
	 */
	public boolean hasCustSurveyTypeforCustomer(long custID, Date surveydate, boolean pdaRA)
			throws ServerArchipelException;

	/**
	 * Returns the base PersistentObject, so callers cast to the type they expect.
	 */
	public PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException;

	/**
	 * Changes one date for a customer and survey type pair.
	 */
	public void updateCustomerSurveyTypeDate(long custID, long surveyTypeID, Date date) throws ServerArchipelException;

	/**
	 * Looks up by code and description Strings plus an active flag.
	 */
	public CustomerSurveyType getCustomerSurveyTypeForSurveyType(long custId, String surveyTypeCode, String surveyTypeDescription, boolean active)
			throws ServerArchipelException;

	/**
	 * Adds forStockTake to the same lookup.
	 */
	public CustomerSurveyType getCustomerSurveyTypeForSurveyType(long custId, String surveyTypeCode, String surveyTypeDescription, boolean active, boolean forStockTake)
			throws ServerArchipelException;
}
