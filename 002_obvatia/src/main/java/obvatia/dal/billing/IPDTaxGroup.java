/*
 * Declares TaxGroup persistence. It covers loads of tax groups by state, country or invoice line
 * type, reads and writes of related groups driven by SQL text from the caller, and lookups
 * returning a TaxGroup, a TurnoverGroup, a String or a Hashtable. Every method throws
 * ServerArchipelException except getTurnoverForTax.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Data access of TaxGroup objects, implemented by PDTaxGroup.
 */
public interface IPDTaxGroup extends IPersistenceDelegate<TaxGroup> {

	public ArrayList loadDefaultTaxGroups() throws ServerArchipelException;

	/**
	 * The SQL text comes from the caller together with the parent ID.
	 */
	public ArrayList loadRelatedTaxGroups(String sqlStatement, long parentID) throws ServerArchipelException;

	/**
	 * Takes two invoice line type arguments, a long invoiceLineType and an invLineTypeID.
	 */
	public boolean existsTaxGroupForStateAndInvLineType(long statesID, long invoiceLineType, long invLineTypeID)
			throws ServerArchipelException;

	public ArrayList loadStatesTaxGroups(long statesID, long invoiceLineType) throws ServerArchipelException;

	public void updateRelatedTaxGroups(String sqlStatement, long parentID, ArrayList taxGroups, boolean update)
			throws ServerArchipelException;

	/**
	 * Takes separate update and create statements for the same raw list of tax groups.
	 */
	public void updateORCreateRelatedTaxGroups(String updateStatement, String createStatement, long parentID, ArrayList taxGroups)
			throws ServerArchipelException;

	/**
	 * type is an int, as in getRelatedTaxGroupPerCustomer, which adds an int taxType and a
	 * java.sql.Date.
	 */
	public TaxGroup getRelatedTaxGroup(int type, long parentID, long countryID) throws ServerArchipelException;

	public ArrayList loadTaxGroupsForDefaultCountry() throws ServerArchipelException;

	public ArrayList loadTaxGroupsForCountry(long countryID) throws ServerArchipelException;

	public ArrayList loadTaxGroupsForAllCountries() throws ServerArchipelException;

	public TaxGroup loadTaxGroupForSpecialCharge(String code) throws ServerArchipelException;

	public void deleteTaxGroupsOfForeignCountries(String taxGroupCode) throws ServerArchipelException;

	/**
	 * The only method here without a throws clause, so an implementation cannot throw the checked
	 * ServerArchipelException from it.
	 */
	public TurnoverGroup getTurnoverForTax(ArrayList taxes, String taxCode, boolean notallocatabale);

	public TaxGroup getTaxGroupForCode(String taxGroupCode, long countryID) throws ServerArchipelException;

	public TaxGroup getRelatedTaxGroupPerCustomer(int type, long parentID, long customerID, int taxType, Date endDate)
			throws ServerArchipelException;

	/**
	 * Returns a raw Hashtable, so its key and value types are not checked.
	 */
	public Hashtable getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException;

	public TaxGroup getRelatedTaxGroupForAutoReplacementInvoiceLineType(long customerID, long productID, long countryID, long invoiceLineTypeID)
			throws ServerArchipelException;

	/**
	 * Both suppress-state lookups return a String: one is keyed by tax group code, the other by
	 * productID.
	 */
	public String getSuppressStateTaxForInvoiceLineTaxGroup(long countryID, String taxGroupCode, long stateID)
			throws ServerArchipelException;

	public String getSuppressStateTaxForProductTaxGroup(long countryID, long productID, long stateID)
			throws ServerArchipelException;
}
