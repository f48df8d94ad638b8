/*
 * Extends the generic persistence contract for ContactCategory with one list query. It selects by
 * a language code string and returns typed ContactCategory objects.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContactCategory objects, implemented by PDContactCategory.
 */
public interface IPDContactCategory extends IPersistenceDelegate<ContactCategory> {

	public ArrayList<ContactCategory> getAllContactCategoriesForLanguageCode(String languageCode)
			throws ServerArchipelException;
}
