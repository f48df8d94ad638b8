/*
 * Declares create, store and lookups by web user, page and property for WebUserSearchSettings,
 * while the inherited generic delegate is typed on PersistentObject.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of WebUserSearchSettings objects.
 */
public interface IPDWebUserSearchSettings extends IPersistenceDelegate<PersistentObject> {

	public void create(WebUserSearchSettings wugs) throws ServerArchipelException;

	/**
	 * Finds one record by web user, page and property, whereas getSearchSettingsForPage leaves out
	 * the property and returns a list for the page.
	 */
	public WebUserSearchSettings getByWebUserIDPageAndProperty(long webUserID, String page, String property) throws ServerArchipelException;

	/**
	 * Returns a typed list for one web user ID and page.
	 */
	public ArrayList<WebUserSearchSettings> getSearchSettingsForPage(long webUserID, String page) throws ServerArchipelException;

	public void store(WebUserSearchSettings wugs) throws ServerArchipelException;
}
