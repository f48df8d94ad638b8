/*
 * Declares language lookups by customer, by code, by id and by selection criteria on top of the
 * inherited persistence operations, plus an argument-less reset.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of Language objects, implemented by PDLanguage.
 */
public interface IPDLanguage extends IPersistenceDelegate<Language> {

	public ArrayList<Language> loadCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes no arguments and declares no checked exception, unlike every other method in this
	 * interface.
	 */
	public void reset();

	public Language getLanguageForCustomer(long customerID) throws ServerArchipelException;

	public Language getDefaultLanguageForMenu(String code) throws ServerArchipelException;

	public ArrayList<Language> getAllLanguagesForCode(String languageCode, String firstCountryToCheckOn)
			throws ServerArchipelException;

	public Language getLanguageForCode(String code) throws ServerArchipelException;

	/**
	 * Returns a whole Language looked up by its id, not a code string.
	 */
	public Language getLanguageCode(long languageID) throws ServerArchipelException;
}
