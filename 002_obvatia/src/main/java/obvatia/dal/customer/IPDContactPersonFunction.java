/*
 * Declares one lookup of ContactPersonFunction objects by language, on top of the inherited
 * persistence-delegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContactPersonFunction objects, implemented by PDContactPersonFunction.
 */
public interface IPDContactPersonFunction extends IPersistenceDelegate<ContactPersonFunction> {

	/**
	 * The language is given as a String code, where other delegates in this package take a numeric
	 * language ID.
	 */
	public ArrayList<ContactPersonFunction> getAllContactPersonFunctionsForLanguageCode(String languageCode)
			throws ServerArchipelException;
}
