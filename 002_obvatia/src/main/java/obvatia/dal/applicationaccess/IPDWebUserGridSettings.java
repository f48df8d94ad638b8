/*
 * Declares create, store and a lookup by web user and page for WebUserGridSettings, while the
 * inherited generic delegate is typed on PersistentObject.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.applicationaccess.WebUserGridSettings;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WebUserGridSettings objects.
 */
public interface IPDWebUserGridSettings extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Takes the concrete WebUserGridSettings rather than the PersistentObject of the inherited
	 * delegate type.
	 */
	public void create(WebUserGridSettings wugs) throws ServerArchipelException;

	/**
	 * Keyed by the web user ID and the page string together.
	 */
	public WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException;

	public void store(WebUserGridSettings wugs) throws ServerArchipelException;
}
